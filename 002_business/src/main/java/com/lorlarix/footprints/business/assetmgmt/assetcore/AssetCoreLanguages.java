/*
 * Maps language display names and locale tags onto a fixed set of language constants, with
 * DEFAULT, which carries the same display value as AMERICAN, as the fallback for null or
 * unrecognised input.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import org.apache.commons.lang3.Validate;

public enum AssetCoreLanguages {

    /**
     * DEFAULT and AMERICAN share "American"; getLanguage tests AMERICAN explicitly, so DEFAULT is
     * returned only when nothing matches.
     */
    DEFAULT("American"), AMERICAN("American"), FRENCH("Francais"), GERMAN("Deutsch"), SPANISH("Espanol");

    private String _value;

    public String getValue() {
        return _value;
    }

    void setValue(String value) {
        this._value = value;
    }

    private AssetCoreLanguages(String value) {
        Validate.notNull(value);
        _value = value;
    }

    private final static String ENGLISH_LOCALE_CODE = "en";
    private final static String SPANISH_LOCALE_CODE = "es";
    private final static String FRENCH_LOCALE_CODE = "fr";
    private final static String GERMAN_LOCALE_CODE = "de";

    public static AssetCoreLanguages getLanguage(String value) {
        if (value == null)
            return DEFAULT;

        // Matching trims the input but is case-sensitive: " Deutsch " gives GERMAN, while
        // "deutsch" falls through to DEFAULT.
        if (value.trim().equals(AssetCoreLanguages.AMERICAN.getValue()))
            return AMERICAN;
        if (value.trim().equals(AssetCoreLanguages.FRENCH.getValue()))
            return FRENCH;
        if (value.trim().equals(AssetCoreLanguages.GERMAN.getValue()))
            return GERMAN;
        if (value.trim().equals(AssetCoreLanguages.SPANISH.getValue()))
            return SPANISH;

        return DEFAULT;
    }

    public static AssetCoreLanguages getLanguageByLocale(String locale) {
        if (locale == null)
            return DEFAULT;

        String newLocale = "";
        // Only the text before the first hyphen is kept and lower-cased, so "fr-CA" gives "fr" and
        // FRENCH; "en_US" has no hyphen, stays "en_us" and yields DEFAULT.
        if (locale.contains("-")) {
            newLocale = locale.substring(0, locale.indexOf("-")).toLowerCase();
        } else {
            newLocale = locale.toLowerCase();
        }

        if (newLocale.equals(ENGLISH_LOCALE_CODE))
            return AMERICAN;
        if (newLocale.equals(SPANISH_LOCALE_CODE))
            return SPANISH;
        if (newLocale.equals(FRENCH_LOCALE_CODE))
            return FRENCH;
        if (newLocale.equals(GERMAN_LOCALE_CODE))
            return GERMAN;

        return DEFAULT;
    }

}
