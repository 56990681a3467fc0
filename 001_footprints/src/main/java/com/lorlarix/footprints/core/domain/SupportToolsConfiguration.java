/*
 * Configuration info for support tools, filed in the tool area under the support-tools category
 * with SupportToolsConfigurationSettings as its setting key class. It exposes four named settings
 * as strings over the inherited value store: an anonymous uuid, a phone-home server address, an
 * in-product survey url and the last run date of installation metrics. Only the uuid and the last
 * run date can be written here; the address and the survey url have getters only.
 */
package com.lorlarix.footprints.core.domain;

import com.lorlarix.footprints.core.domain.business.settings.SupportToolsConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class SupportToolsConfiguration extends ConfigurationInfo {

    private static final long serialVersionUID = 6208851345409562323L;

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.SUPPORT_TOOLS_CONFIGURATION;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return SupportToolsConfigurationSettings.class;
    }

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.TOOL_SUPPORT_TOOLS;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.TOOL;
    }

    public String getAnonymousUuid() {
        // Read with getValue, unlike the other three settings, which use getValueOrDefaultValue.
        return this.getValue("anonymousUuid", String.class);
    }

    public void setAnonymousUuid(String anonymousUuid) {
        this.updateValue("anonymousUuid", anonymousUuid);
    }
    
    public String getPhoneHomeServerAddress() {
        return this.getValueOrDefaultValue("phoneHomeServerAddress", String.class);
    }
    
    public String getInProductSurveyUrl() {
        return this.getValueOrDefaultValue("inProductSurveyUrl", String.class);
    }
    
    public String getInstallationMetricsLastRunDate() {
        // The date is a plain string, and this class neither parses it nor checks its format.
        return this.getValueOrDefaultValue("installationMetricsLastRunDate", String.class);
    }
    
    public void setInstallationMetricsLastRunDate(String lastRunDate) {
        this.updateValue("installationMetricsLastRunDate", lastRunDate);
    }
    
}
