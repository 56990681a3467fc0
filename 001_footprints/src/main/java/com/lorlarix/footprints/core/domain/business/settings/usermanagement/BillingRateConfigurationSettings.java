/*
 * Holds the three billing-rate setting keys that BillingRateConfigurationObject reads and writes
 * through getValue and updateValue, and returns as its setting key class. Each key's value type
 * matches the Java type that object uses: Real for the rate read as BigDecimal, String for the
 * description and Boolean for the default flag. All three carry the same category annotation,
 * BUSINESS / BUSINESS_USER_MGMT with the display name Billing Rate Settings, so changing that
 * category means editing each copy. The string value, such as "billingRateValue", is what those
 * calls receive. Renaming a constant leaves the key unchanged, while editing its string changes
 * it.
 */
package com.lorlarix.footprints.core.domain.business.settings.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * ConfigurationSettingsSpecification subclass containing defined business user management Billing Rate configuration settings values.
 */
public final class BillingRateConfigurationSettings
        implements ConfigurationSettingsSpecification {

    /**
     * Private and empty, so no instance can be made and the keys are used only as static
     * constants.
     */
    private BillingRateConfigurationSettings() {
    }

    /**
     * The user's billing rate value
     */
    @ConfigurationSettingSpecification(displayName = "User billing rate amount per hour", valueTypeCode =
            ConfigurationValueTypeCode.Real, description = "User billing rate amount per hour")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
            description = "Category of the Settings for Billing Rate", displayName = "Billing Rate Settings")
    public static final String BILLING_RATE_VALUE = "billingRateValue";

    /**
     * The user's billing rate description
     */
    @ConfigurationSettingSpecification(displayName = "User billing rate description", valueTypeCode =
            ConfigurationValueTypeCode.String, description = "User billing rate description")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
            description = "Category of the Settings for Billing Rate", displayName = "Billing Rate Settings")
    public static final String BILLING_RATE_DESCRIPTION = "billingRateDescription";

    /**
     * The user's billing rate default flag.
     */
    @ConfigurationSettingSpecification(displayName = "User billing rate default check.", valueTypeCode =
            ConfigurationValueTypeCode.Boolean, description = "User billing rate default check")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT,
            description = "Category of the Settings for Billing Rate", displayName = "Billing Rate Settings")
    public static final String BILLING_RATE_IS_DEFAULT = "billingRateIsDefault";

}
