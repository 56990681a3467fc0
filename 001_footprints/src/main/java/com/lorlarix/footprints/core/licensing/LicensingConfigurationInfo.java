/*
 * Typed configuration object for the core licensing area that stores the license content and its
 * signature under the keys declared by LicensingConfigurationSettings. Reads go through the
 * inherited getValueOrDefaultValue lookup and writes go through updateValue.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class LicensingConfigurationInfo extends ConfigurationInfo {

    private static final long serialVersionUID = 6115767919873573751L;

    /**
     * Returns the stored license content, read as a String under the LICENSE_FILE key.
     */
    public String getLicenseFile() {
        return getValueOrDefaultValue(LicensingConfigurationSettings.LICENSE_FILE, String.class);
    }

    public void setLicenseFile(String value) {
        updateValue(LicensingConfigurationSettings.LICENSE_FILE, value);
    }

    /**
     * Holds the checksum that LicensingService saves alongside the license XML and later passes to
     * the signature check.
     */
    public String getLicenseSignature() {
        return getValueOrDefaultValue(LicensingConfigurationSettings.LICENSE_SIGNATURE_KEY, String.class);
    }

    public void setLicenseSignature(String value) {
        updateValue(LicensingConfigurationSettings.LICENSE_SIGNATURE_KEY, value);
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.CORE_LICENSING;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.CORE;
    }

    /**
     * Ties this object to the settings class whose annotated constants describe its keys.
     */
    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return LicensingConfigurationSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.LICENSING_CONFIGURATION;
    }
}
