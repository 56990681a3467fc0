/*
 * Declares two role setting keys in the BUSINESS / BUSINESS_USER_MGMT category: a single default
 * portal ID stored as a Long, and the available portal IDs stored together as one Text value.
 * Constant names and key strings differ: DEFAULT_PORTAL_ID is "rolePortalId" and
 * AVAILABLE_PORTAL_IDS is "roleAvailablePortalIds". The string is the key, so it is the part that
 * must stay stable, while a constant can be renamed freely. The two keys' category annotations
 * carry different display names and descriptions.
 */
package com.lorlarix.footprints.core.domain.business.settings.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * ConfigurationSettingsSpecification subclass containing defined business user management Role configuration settings values.
 */
public final class RoleConfigurationSettings
        implements ConfigurationSettingsSpecification {

    /**
     * Private and empty, so the class cannot be instantiated and serves only as a holder for its
     * two key constants.
     */
    private RoleConfigurationSettings() {
    }

    /**
     * The Portal ID bound to the role
     */
    @ConfigurationSettingSpecification(displayName = "Portal ID", description = "Portal ID bound to the role.",
            valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
            displayName = "Portal ID", description = "Portal ID")
    public static final String DEFAULT_PORTAL_ID = "rolePortalId";

    /**
     * The Portal IDs available to the role
     */
    @ConfigurationSettingSpecification(displayName = "Available Portal IDs setting",
            description = "Available Portal IDs",
            valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
            displayName = "Available Portal IDs", description = "Role Management")
    public static final String AVAILABLE_PORTAL_IDS = "roleAvailablePortalIds";
}
