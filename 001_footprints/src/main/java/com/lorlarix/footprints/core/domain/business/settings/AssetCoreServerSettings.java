package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/** Settings and default values container for Asset Core Settings. */
public final class AssetCoreServerSettings implements ConfigurationSettingsSpecification
{

    /** Specifies is Asset Core Enabled setting. */
    @ConfigurationSettingSpecification(
            displayName = "Asset Core Enabled setting",
            description = "Asset Core Enabled",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    @ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String ASSET_CORE_ENABLED = "assetCoreEnabled";

    /** Specifies Product Used setting. */
    @ConfigurationSettingSpecification(
            displayName = "Product Used setting",
            description = "Product Used",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    @ConfigurationDefaultValuesSpecification(values = "Numara Asset Management Platform", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String PRODUCT_USED = "productUsed";

    /** Specifies Server Name setting. */
    @ConfigurationSettingSpecification(displayName = "Server Name setting", description = "Server Name", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    @ConfigurationDefaultValuesSpecification(values = "localhost", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String SERVER_NAME = "serverName";

    /** Specifies Port Number setting. */
    @ConfigurationSettingSpecification(displayName = "Port Number setting", description = "Port Number", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    @ConfigurationDefaultValuesSpecification(values = "1611", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String PORT_NUMBER = "portNumber";

    /** Specifies WSDL Port Number setting. */
    @ConfigurationSettingSpecification(displayName = "WSDL Port Number setting", description = "WSDL Port Number", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    @ConfigurationDefaultValuesSpecification(values = "1616", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String WSDL_PORT_NUMBER = "wsdlPortNumber";

    /** Specifies Integration User Name setting. */
    @ConfigurationSettingSpecification(
            displayName = "Integration User Name setting",
            description = "Integration User Name",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    public static final String INTEGRATION_USERNAME = "integrationUsername";

    /** Specifies Integration Password setting. */
    @ConfigurationSettingSpecification(displayName = "Integration Password setting", description = "Integration Password", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    public static final String INTEGRATION_PASSWORD = "integrationPassword";

    /** Specifies Default Agent User Name setting. */
    @ConfigurationSettingSpecification(
            displayName = "Default Agent User Name setting",
            description = "Default Agent User Name",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    public static final String DEFAULT_AGENT_USERNAME = "defaultAgentUserName";

    /** Specifies Default Agent Password setting. */
    @ConfigurationSettingSpecification(
            displayName = "Default Agent Password setting",
            description = "Default Agent Password",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    public static final String DEFAULT_AGENT_PASSWORD = "defaultAgentPassword";

    /** Specifies Import Polling Interval setting. */
    @ConfigurationSettingSpecification(
            displayName = "Import Polling Interval",
            description = "Defines (In milliseconds) how long to wait between attempts to poll a CSV import file",
            valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Defines (In milliseconds) how long to wait between attempts to poll a CSV import file")
    @ConfigurationDefaultValuesSpecification(values = "10000", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String IMPORT_POLLING_INTERVAL = "importPollingInterval";

    /** Specifies Import Polling Tries setting. */
    @ConfigurationSettingSpecification(
            displayName = "Import Polling Tries",
            description = "Defines how many times to try polling a CSV import file",
            valueTypeCode = ConfigurationValueTypeCode.Integer)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Defines how many times to try polling a CSV import file")
    @ConfigurationDefaultValuesSpecification(values = "30", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String IMPORT_POLLING_TRIES = "importPollingTries";

    /** Specifies whether the management console is started as an executable instead of through JNLP. */
    @ConfigurationSettingSpecification(
            displayName = "Use Executable Console setting",
            description = "Start the asset management console as an executable instead of through JNLP",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT,
            displayName = "Business Asset Management",
            description = "Specifies the area and category for Business Asset Management")
    @ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = "true", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String USE_EXECUTABLE_BCM_CONSOLE = "useExecutableBcmConsole";

    /** Private constructor that disallows external creation of instances of this class. */
    private AssetCoreServerSettings()
    {
        // prevent instantiation
    }

}
