/*
 * Holds the session timeout settings for the tenant partition: the timeout for normal users and
 * the timeout for guest users. Each value is read and written under a fixed string key through the
 * inherited getValueOrDefaultValue and updateValue. The overridden category, area, type and
 * setting key class tell the configuration framework which settings this object holds.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.domain.business.settings.SystemSessionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class SystemSessionConfigurationInfo
        extends ConfigurationInfo {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = -8248137992937446387L;

    /**
     * Creates the configuration owned by the tenant partition.
     */
    public SystemSessionConfigurationInfo() {

        // Every instance is owned by the tenant partition from construction onward, so callers do
        // not set the owner themselves.
        setOwnerId( OwnerId.TENANT_PARTITION.getId() );
    }

    /**
     * @return the user session timeout value
     */
    public Long getUserSessionTimeout() {

        // The value is read as a Long under the key "defaultUserSessionTimeout". The setter below
        // must write the same key.
        return getValueOrDefaultValue( "defaultUserSessionTimeout", Long.class );
    }

    /**
     * @param defaultSessionTimeout
     *            the default session timeout value to set
     */
    public void setUserSessionTimeout( Long defaultSessionTimeout ) {

        updateValue( "defaultUserSessionTimeout", defaultSessionTimeout );
    }

    /**
     * @return the guest user session timeout value
     */
    public Long getGuestUserSessionTimeout() {

        // Reads the key "defaultGuestUserSessionTimeout". The setter that writes it is named
        // setGuestSessionTimeout, without "User", but it updates this same key.
        return getValueOrDefaultValue( "defaultGuestUserSessionTimeout", Long.class );
    }

    /**
     * @param guestSessionTimeout
     *            the guest user session timeout to set
     */
    public void setGuestSessionTimeout( Long guestSessionTimeout ) {

        updateValue( "defaultGuestUserSessionTimeout", guestSessionTimeout );
    }

    @Override
    public ConfigurationCategoryType getCategory() {

        return ConfigurationCategoryType.CORE_SYSTEM_SESSION;
    }

    @Override
    public ConfigurationAreaType getArea() {

        return ConfigurationAreaType.CORE;
    }

    /**
     * Supplies the specification class that defines the valid setting keys for this configuration,
     * such as the two timeout keys above.
     */
    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {

        return SystemSessionConfigurationSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {

        return ConfigurationObjectType.SYSTEM_SESSION_CONFIGURATION;
    }
}
