package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The ConfigurationSettingsCompositeKey uniquely identifies a settings.
 *
 * Defines final equals and hashCode.
 */
public class ConfigurationSettingsCompositeKey
    implements Serializable {
    /**
     * Immutable: all fields are final and checked for non-null, which keeps instances reliable as
     * HashMap keys.
     */
    private static final long serialVersionUID = 2197062358359879L;
    private final String _settingsKey;
    private final ConfigurationAreaType _configurationAreaType;
    private final ConfigurationCategoryType _configurationCategoryType;

    /**
     * Instantiates a new configuration settings composite key.
     *
     * @param settingsKey the settings key
     * @param configurationAreaType the configuration area type
     * @param configurationCategoryType the configuration category type
     */
    public ConfigurationSettingsCompositeKey(final String settingsKey,
                                             final ConfigurationAreaType configurationAreaType,
                                             final ConfigurationCategoryType configurationCategoryType) {
        // Only null is rejected; an empty key is accepted.
        Validate.notNull(settingsKey, "Settings key should not be  Null");
        Validate.notNull(configurationAreaType, "Configuration area type should not be  Null");
        Validate.notNull(configurationCategoryType, "Configuration category type should not be  Null");
        _settingsKey = settingsKey;
        _configurationAreaType = configurationAreaType;
        _configurationCategoryType = configurationCategoryType;
    }

    /**
     * Gets the settings key.
     *
     * @return the settings key
     */
    public String getSettingsKey() {
        return _settingsKey;
    }

    /**
     * Gets the configuration area type.
     *
     * @return the configuration area type
     */
    public ConfigurationAreaType getConfigurationAreaType() {
        return _configurationAreaType;
    }

    /**
     * Gets the configuration category type.
     *
     * @return the configuration category type
     */
    public ConfigurationCategoryType getConfigurationCategoryType() {
        return _configurationCategoryType;
    }

    /**
     * Final so subclasses cannot break the contract. It hashes the same three fields that equals
     * compares, so equal keys always hash alike.
     */
    @Override
    public final int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(getSettingsKey()).append(getConfigurationAreaType()).append(getConfigurationCategoryType());
        return builder.toHashCode();
    }

    @Override
    public final boolean equals(final Object other) {
        // Requires the exact same class rather than instanceof, so a subclass instance never
        // equals a base instance. The identity check avoids the cast when both are the same
        // object.
        return other != null && (this == other || other.getClass().equals(getClass())
            && isEquals((ConfigurationSettingsCompositeKey) other));
    }

    /**
     * Keys compare case-sensitively through String.equals, and area and category compare as enum
     * constants.
     */
    private boolean isEquals(final ConfigurationSettingsCompositeKey other) {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(_settingsKey, other.getSettingsKey()).append(_configurationAreaType,
            other.getConfigurationAreaType()).append(_configurationCategoryType,
            other.getConfigurationCategoryType());
        return builder.isEquals();
    }

}
