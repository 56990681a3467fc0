/*
 * Lists the two license kinds, each with display text and a translation key, and offers lookups by
 * ordinal and by case-insensitive name.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public enum LicenseType implements TranslatableEnum {
	@EnumTranslationId("license.type.concurrent")
	CONCURRENT("Concurrent"),
	@EnumTranslationId("license.type.fixed")
    FIXED("Fixed");

    private String _description;

    public String getDescription() {
        return _description;
    }

    /**
     * Returns null instead of throwing when out of range: 0 gives CONCURRENT, 1 gives FIXED, and 2
     * or -1 give null.
     */
    public static LicenseType byOrdinal(int ordinal) {
        LicenseType[] values = values();
        if (ordinal >= 0 && ordinal < values.length) {
            return values[ordinal];
        }

        return null;
    }

    /**
     * Upper-cases before valueOf, so "fixed" gives FIXED; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static LicenseType valueOfIgnoreCase(String name) {
    	String licenseTypeName = StringUtils.upperCase(name);
        return valueOf(licenseTypeName);
    }

    private LicenseType(String description) {
        Validate.notNull(description);
        this._description = description;
    }

	/**
	 * The id is the ordinal, so reordering the constants changes every id.
	 */
	@Override
	public Long getId() {
		Integer integerClass = ordinal();
		return integerClass.longValue();
	}

	@Override
	public String getName() {
		return getDescription();
	}

}
