/*
 * Declares the key names of the two session-timeout settings as string constants, and uses
 * annotations on each constant for its metadata: display name, Long value type, description, the
 * CORE area with the CORE_SYSTEM_SESSION category, and a default value owned at
 * SIMPLE_CONFIGURABLE_OBJECT level. The class implements ConfigurationSettingsSpecification but
 * has no methods or state, and its private constructor means callers only ever use the static
 * keys. Both defaults are the string "15", which the descriptions give in minutes.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Class SystemSessionConfigurationSettings.
 * <p>
 * The configuration settings for SystemSession.
 */
public final class SystemSessionConfigurationSettings implements ConfigurationSettingsSpecification
{

    /**
     * Defines the default user session timeout value. It is the default user session timeout setting value at
     * installation time.
     */
    @ConfigurationSettingSpecification( displayName = "Default user session timeout", valueTypeCode = ConfigurationValueTypeCode.Long, description = "Default Timeout Value in minutes for application user session" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_SESSION, description = "Category of the Settings for SystemSession", displayName = "SystemSession settings" )
    @ConfigurationDefaultValuesSpecification( values = "15", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT )
    public static final String	DEFAULT_USER_SESSION_TIMEOUT		= "defaultUserSessionTimeout";

    /**
     * Key for the guest-user timeout. It copies the user timeout's value type, category and "15"
     * default, so guest sessions and user sessions start equal but can be configured apart.
     * Renaming the string value changes the stored key rather than just the constant.
     */
    @ConfigurationSettingSpecification( displayName = "Default guest user session timeout", valueTypeCode = ConfigurationValueTypeCode.Long, description = "Default Timeout Value in minutes for guest user session" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_SESSION, description = "Category of the Settings for SystemSession", displayName = "SystemSession settings" )
    @ConfigurationDefaultValuesSpecification( values = "15", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT )
    public static final String	DEFAULT_GUEST_USER_SESSION_TIMEOUT	= "defaultGuestUserSessionTimeout";

    // NONINSTANTIABLE: private constructor prevents instantiation:
    private SystemSessionConfigurationSettings() {
    }

}
