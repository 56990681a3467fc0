/*
 * Declares one per-user setting key, SUPERVISOR. Its annotations mark it as a Long value in the
 * BUSINESS / BUSINESS_USER_MGMT category, and the string "supervisor" is the key itself. The class
 * holds nothing else.
 */
package com.lorlarix.footprints.core.domain.business.settings.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Contains agent profile configuration settings
 */

public final class AgentProfileConfigurationSettings
        implements ConfigurationSettingsSpecification {

    /**
     * Private and empty, so the class cannot be instantiated and is reached only through its
     * static constant.
     */
    private AgentProfileConfigurationSettings() {
    }

    /**
     * Supervisor Profile Setting, holds supervising user id
     */
    @ConfigurationSettingSpecification(displayName = "Supervisor", description = "Supervisor", valueTypeCode =
            ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Supervisor", description = "Supervisor")
    public static final String SUPERVISOR = "supervisor";

}
