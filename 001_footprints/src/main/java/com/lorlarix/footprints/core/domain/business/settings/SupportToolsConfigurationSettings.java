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
 * Class SupportToolsConfigurationSettings.
 *
 * The class support tools represents the configuration settings for the support tools.
 */
public final class SupportToolsConfigurationSettings implements ConfigurationSettingsSpecification {

    /**
     * The Constant ANONYMOUS_UUID.
     */
    @ConfigurationSettingSpecification( displayName = "Anonymous UUID", description = "UUID for sending information by installation metrics", valueTypeCode = ConfigurationValueTypeCode.String )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.TOOL, category = ConfigurationCategoryType.TOOL_SUPPORT_TOOLS, description = "Anonymous UUID", displayName = "Specifies the area and category for the Anonymous UUID configuration setting" )
    public static final String	ANONYMOUS_UUID			= "anonymousUuid";

    /**
     * The Constant IN_PRODUCT_SURVEY_URL.
     */
    @ConfigurationSettingSpecification( displayName = "In Product Survey Url", description = "URL to take the in-product survey.", valueTypeCode = ConfigurationValueTypeCode.String )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.TOOL, category = ConfigurationCategoryType.TOOL_SUPPORT_TOOLS, description = "In Product Survey Url", displayName = "Specifies the area and category for the In Product Survey Url" )
    @ConfigurationDefaultValuesSpecification(values="http://metrics.example/survey/footprints", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String	IN_PRODUCT_SURVEY_URL		= "inProductSurveyUrl";

    /**
     * The Constant IN_PRODUCT_SURVEY_TIMESPAN_DAYS.
     */
    @ConfigurationSettingSpecification( displayName = "In-Product Survey Time Span", description = "Frequency (in days) to run in-product survey.", valueTypeCode = ConfigurationValueTypeCode.Integer )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.TOOL, category = ConfigurationCategoryType.TOOL_SUPPORT_TOOLS,
	    description = "Frequency (in days) to run in-product survey.", displayName = "Specifies the area and category for In Product Survey TimeSpan.")
    @ConfigurationDefaultValuesSpecification(values="45", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String	IN_PRODUCT_SURVEY_TIMESPAN_DAYS	= "inProductSurveyTimeSpanDays";

    /**
     * The Constant PHONE_HOME_SERVER_ADDRESS.
     */
    @ConfigurationSettingSpecification( displayName = "Phone Home Server Address", description = "Web Service address to send phone home information.", valueTypeCode = ConfigurationValueTypeCode.String )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.TOOL, category = ConfigurationCategoryType.TOOL_SUPPORT_TOOLS, description = "Web Service address to send phone home information.", displayName = "Specifies the area and category for Phone Home Server Address" )
    @ConfigurationDefaultValuesSpecification(values="https://metrics.example/phonehomeserver/supportInfoSOAP?wsdl", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String	PHONE_HOME_SERVER_ADDRESS	= "phoneHomeServerAddress";

    /**
     * The Constant INSTALLATION_METRICS_LAST_RUN_DATE.
     */
    @ConfigurationSettingSpecification( displayName = "Installation Metrics \"Last Run Date\"", description = "Indicates when Installation Metrics last ran successfully.", valueTypeCode = ConfigurationValueTypeCode.String )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.TOOL, category = ConfigurationCategoryType.TOOL_SUPPORT_TOOLS, description = "Indicates when Installation Metrics last ran successfully.", displayName = "Specifies the area and category for Installation Metrics \"last run date\"" )
    @ConfigurationDefaultValuesSpecification(values="", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String	INSTALLATION_METRICS_LAST_RUN_DATE	= "installationMetricsLastRunDate";

    // NONINSTANTIABLE: private constructor prevents instantiation:
    private SupportToolsConfigurationSettings() {
    }

}
