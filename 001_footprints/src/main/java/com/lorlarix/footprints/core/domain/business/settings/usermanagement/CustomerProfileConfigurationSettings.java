/*
 * Declares one String setting key, FOO ("foo"), in the BUSINESS / BUSINESS_USER_MGMT category,
 * with Foo as both its display name and its description. Apart from the private constructor, the
 * class has no other members.
 */
package com.lorlarix.footprints.core.domain.business.settings.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Contains dummy profile configurations settings
 */

public final class CustomerProfileConfigurationSettings
        implements ConfigurationSettingsSpecification {

    /**
     * Private and empty, so no instance can be made and FOO is reached only as a static constant.
     */
    private CustomerProfileConfigurationSettings() {
    }

    /**
     * Foo Profile Setting, holds Foo value
     */
    @ConfigurationSettingSpecification(displayName = "Foo", description = "Foo", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Foo", description = "Foo")
    public static final String FOO = "foo";

}
