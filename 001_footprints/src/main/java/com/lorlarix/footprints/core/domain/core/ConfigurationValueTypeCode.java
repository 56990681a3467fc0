package com.lorlarix.footprints.core.domain.core;

/**
 * <p>
 * Defines enumeration of all possible value types for {@link ConfigurationSetting}.
 * The first character of each name is the 'type code' of the value type.
 * </p>
 *
 */
public enum ConfigurationValueTypeCode {

    /**
     * A new constant needs an unused first letter, since that letter is stored.
     */
    Text,
    String,
    Long,
    Date,
    Real,
    Any,
    Boolean,
    Integer;
}
