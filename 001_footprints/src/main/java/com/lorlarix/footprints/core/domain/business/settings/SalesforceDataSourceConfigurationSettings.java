package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Holds only the setting keys for a Salesforce external data source; each constant's string is the
 * key, and its annotations declare the display name, value type and category. All six keys share
 * the BUSINESS area and BUSINESS_EXTERNAL_DATA category. Only SALESFORCE_USE_PROXY declares a
 * default ("false", owned at DEFINITION level), so the user, password, token, proxy IP and proxy
 * port keys carry no declared default. The proxy port is typed Long while the proxy IP is typed
 * String, so the port must be read as a number and the IP as text. Renaming a key string changes
 * the key used by every lookup made through these constants, while renaming a constant only breaks
 * code that refers to it by name.
 */
public final class SalesforceDataSourceConfigurationSettings extends ExternalDataSourceConfigurationSettings
{

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value of the Salesforce user.
     *
     */
    @ConfigurationSettingSpecification( displayName = "Salesforce User", valueTypeCode = ConfigurationValueTypeCode.String, description = "Salesforce User" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting" )
    public static final String SALESFORCE_USER = "externalDataSalesforceUser";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value of the Salesforce password.
     *
     */
    @ConfigurationSettingSpecification( displayName = "Salesforce Password", valueTypeCode = ConfigurationValueTypeCode.String, description = "Salesforce Password" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting" )
    public static final String SALESFORCE_PASSWORD = "externalDataSalesforcePassword";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value of the Salesforce token.
     *
     */
    @ConfigurationSettingSpecification( displayName = "Salesforce Token", valueTypeCode = ConfigurationValueTypeCode.String, description = "Salesforce Token" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting" )
    public static final String SALESFORCE_TOKEN = "externalDataSalesforceToken";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value for using proxy.
     *
     */
    @ConfigurationSettingSpecification( displayName = "Salesforce User Proxy", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Indicates if a proxy should be configured to establish a connection to Salesforce.")
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting" )
    @ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.DEFINITION)
    public static final String SALESFORCE_USE_PROXY = "externalDataSalesforceUseProxy";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value of the IP to use in the proxy configuration.
     *
     */
    @ConfigurationSettingSpecification( displayName = "Salesforce Proxy IP", valueTypeCode = ConfigurationValueTypeCode.String, description = "Represents the IP address to use in the proxy configuration.")
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting" )
    public static final String SALESFORCE_PROXY_IP = "externalDataSalesforceProxyIp";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value of the port to use in the proxy configuration.
     *
     */
    @ConfigurationSettingSpecification( displayName = "Salesforce Proxy Port", valueTypeCode = ConfigurationValueTypeCode.Long, description = "Represents the port to use in the proxy configuration.")
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting" )
    public static final String SALESFORCE_PROXY_PORT = "externalDataSalesforceProxyPort";

    /**
     * Private constructor on a final class: no instance or subclass can be made, so the class is
     * only a holder of constants.
     */
    private SalesforceDataSourceConfigurationSettings() {
    }

}
