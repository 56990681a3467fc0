/*
 * Holds one localized string value together with its usage type. Both are required at
 * construction, and together they define equality and hash code.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.StringUsageType;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TranslationLocalizedString {

    private String _value;

    protected String getValue() {
        return _value;
    }

    private StringUsageType _stringUsageType;

    protected StringUsageType getStringUsageType() {
        return _stringUsageType;
    }

    /**
     * A null usage type, or a null or empty value, throws before any field is set, so getValue
     * never returns an empty string.
     */
    protected TranslationLocalizedString(StringUsageType stringUsageType, String value) {
        Validate.notNull(stringUsageType);
        Validate.notEmpty(value);
        _stringUsageType = stringUsageType;
        _value = value;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_value)
            .append(_stringUsageType)
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (
                this == obj
                ||
                (
                        obj instanceof TranslationLocalizedString
                        &&
                        equals((TranslationLocalizedString)obj)
                )
        );
    }

    /**
     * Two strings with the same text but different usage types are not equal.
     */
    private boolean equals(TranslationLocalizedString object) {

        return new EqualsBuilder()
                .append(_stringUsageType, object._stringUsageType)
                .append(_value, object._value)
                .isEquals();
    }
}
