/*
 * Defines the locale codes, descriptions and display names the program uses, and turns a code into
 * a Locale that is built once and cached for later calls.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static final String ENGLISH_LOCALE_CODE = "en_US";
    public static final String GERMAN_LOCALE_CODE = "de_DE";
    public static final String FRENCH_LOCALE_CODE = "fr_FR";
    public static final String SPANISH_LOCALE_CODE = "es_XL";
    public static final String PORTUGUESE_LOCALE_CODE = "pt_BR";
    public static final String SYSTEM_LOCALE_CODE = "_sys_";

    public static final String GERMAN_LOCALE_DESCRIPTION = "DEU-German";
    public static final String SPANISH_LOCALE_DESCRIPTION = "ESP-Spanish";
    public static final String ENGLISH_LOCALE_DESCRIPTION = "English";
    public static final String FRENCH_LOCALE_DESCRIPTION = "FRA-French";
    public static final String PORTUGUESE_LOCALE_DESCRIPTION = "PTB-Portuguese";
    public static final String SYSTEM_LOCALE_DESCRIPTION = "System Default";


    public static final String ENGLISH_LOCALE_NAME = "English - United States";
    public static final String GERMAN_LOCALE_NAME = "German - Germany";
    public static final String SPANISH_LOCALE_NAME = "Spanish - Latin America";
    public static final String FRENCH_LOCALE_NAME = "French - France";
    public static final String PORTUGUESE_LOCALE_NAME = "Portuguese - Brazil";

    /**
     * Keyed by the exact code string; Hashtable's own synchronization lets getLocale read it
     * outside the lock, and a null code throws NullPointerException.
     */
    private static Map<String, Locale> _LocaleCache = new Hashtable<String, Locale>();

    private static volatile Object _LocalCacheLock = new Object();


    public static Locale getLocale(String localeCode) {
        if (!_LocaleCache.containsKey(localeCode)) {
            synchronized (_LocalCacheLock) {
                // Rechecking under the lock stops two threads that both missed the cache from
                // storing separate Locale objects for one code.
                if (!_LocaleCache.containsKey(localeCode)) {
                    int sep = localeCode.indexOf('_');
                    // Only an underscore after the first character splits the code: "pt_BR" gives
                    // language "pt" and country "BR", while "_sys_" has sep 0 and becomes a
                    // language-only Locale.
                    _LocaleCache.put(localeCode, sep > 0
                            ? new Locale(localeCode.substring(0, sep), localeCode.substring(sep + 1))
                            : new Locale(localeCode));
                }
            }
        }
        return _LocaleCache.get(localeCode);
    }
}
