package com.lorlarix.footprints.core.domain.business.settings.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationObject;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.math.BigDecimal;

/**
 * ConfigurationObject extension to use for getting the typed ConfigurationSettings for Billing Rate objects
 */
public class BillingRateConfigurationObject
        extends ConfigurationObject {
    /**
     * Fixed serialization id. Changing it stops previously serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 6835116132443422925L;

    /**
     * The user's billing rate description
     *
     * @return String The user's billing rate description
     */
    public String getDescription() {
        // The String class passed here must match the String value type declared for this key in
        // BillingRateConfigurationSettings. Keep the two in step if either changes.
        return getValue(BillingRateConfigurationSettings.BILLING_RATE_DESCRIPTION, String.class);
    }

    public void setDescription(String description) {
        // Writes under the same constant the getter reads, so a value set here is the one
        // getDescription returns.
        updateValue(BillingRateConfigurationSettings.BILLING_RATE_DESCRIPTION, description);
    }

    /**
     * The user's billing rate default flag.
     *
     * @return Boolean The user's billing rate default flag
     */
    public Boolean getIsDefault() {
        // Returns the Boolean wrapper, so callers should allow for null rather than unboxing
        // directly.
        return getValue(BillingRateConfigurationSettings.BILLING_RATE_IS_DEFAULT, Boolean.class);
    }

    public void setIsDefault(Boolean isDefault) {
        updateValue(BillingRateConfigurationSettings.BILLING_RATE_IS_DEFAULT, isDefault);
    }

    public BigDecimal getValue() {
        // BigDecimal matches the Real value type of this hourly amount and keeps decimal amounts
        // such as 75.50 exact, which a double would not.
        return getValue(BillingRateConfigurationSettings.BILLING_RATE_VALUE, BigDecimal.class);
    }

    public void setValue(BigDecimal value) {
        updateValue(BillingRateConfigurationSettings.BILLING_RATE_VALUE, value);
    }

    /**
     * The Configuration nature specific Category associated with the Setting
     *
     */
    @Override
    public ConfigurationCategoryType getCategory() {
        // Must agree with the category named on every key in BillingRateConfigurationSettings.
        return ConfigurationCategoryType.BUSINESS_USER_MGMT;
    }

    /**
     * The Configuration nature specific Area associated with the Setting
     *
     */
    @Override
    public ConfigurationAreaType getArea() {
        // Must agree with the BUSINESS area named on those same keys.
        return ConfigurationAreaType.BUSINESS;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        // Names the class whose annotated constants are the keys that every getter and setter
        // above uses.
        return BillingRateConfigurationSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.BILLING_RATE_CONFIGURATION;
    }

}
