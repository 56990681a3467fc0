/*
 * Pairs a localized text with the usage type it serves, both fixed at construction. Two instances
 * are equal when both the usage type and the text match, and the hash uses the same two fields so
 * equal instances hash alike.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.core.domain.core.StringUsageType;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class TranslationLocalizedString {

    private String _value;
    private StringUsageType _stringUsageType;

    protected String getValue() {
        return _value;
    }

    protected StringUsageType getStringUsageType() {
        return _stringUsageType;
    }

    protected TranslationLocalizedString(StringUsageType stringUsageType, String value) {
        Validate.notNull(stringUsageType);
        // A null value fails with NullPointerException and an empty string with
        // IllegalArgumentException, so an instance never holds an empty string.
        Validate.notEmpty(value);
        _stringUsageType = stringUsageType;
        _value = value;
    }
    
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_value).append(_stringUsageType).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof TranslationLocalizedString && equals((TranslationLocalizedString) obj);
    }

    private boolean equals(TranslationLocalizedString object) {
        return (new EqualsBuilder()).append(_stringUsageType, object._stringUsageType).append(_value, object._value).isEquals();
    }

}
