/*
 * Declares fifteen setting keys for an LDAP external data source, covering the server's location,
 * credentials and security type, certificate handling, the SSL version and an attribute filter.
 * Each key is a string constant paired with annotation metadata: a display name, a value type code
 * and a description, plus placement in the business external-data category. None of the keys has a
 * default value annotation. The class is final with a private constructor, so it is used only
 * through its static constants and holds no instance state.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Extends the external data source settings holder, so code can reach the parent's static
 * constants through this class name as well. Every key string here except the IP key starts with
 * externalDataLdap.
 */
public final class LdapDataSourceConfigurationSettings extends ExternalDataSourceConfigurationSettings {

    /**
     * The server address is typed String, while the port is kept as a separate Long-typed setting,
     * so host and port are never one combined value.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Server Address", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Server Address")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_SERVER_ADDRESS = "externalDataLdapServerAddress";

    /**
     * A Long covers far more than the 0 to 65535 port range, and the annotation declares no bounds
     * on it.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Directory Server Port", valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "LDAP Directory Server Port")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_DIRECTORY_SERVER_PORT = "externalDataLdapDirectoryServerPort";

    /**
     * The base DN is the only key in this class that uses the Text value type code; the other
     * textual keys use String.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Distinguished Name", valueTypeCode = ConfigurationValueTypeCode.Text,
            description = "LDAP Base DN")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_BASE_DN = "externalDataLdapBaseDn";
    
    /**
     * This key is String-typed and follows the same externalDataLdap key prefix as the connection
     * keys.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Person Last Name", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Person Last Name")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_PERSON_LAST_NAME = "externalDataLdapPersonLastName";

    /**
     * The password is String-typed, like the principal and security type keys that follow it.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Password", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Password")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_PASSWORD = "externalDataLdapPassword";

    /**
     * The context factory is held as a String, and nothing in this class restricts which value it
     * may take.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Context Factory", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Context Factory")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_CONTEXT_FACTORY = "externalDataLdapContextFactory";

    @ConfigurationSettingSpecification(displayName = "LDAP Security Principal", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Security Principal")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_SECURITY_PRINCIPAL = "externalDataLdapSecurityPrincipal";

    /**
     * The constant is named SECURITY_TYPE, but its key string is externalDataLdapSecureType.
     * Renaming the constant leaves the key unchanged, while editing the string changes the key for
     * every caller.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Security Type", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Security Type")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_SECURITY_TYPE = "externalDataLdapSecureType";


    /**
     * The constant name ends in GROUP, but the key string ends in CertificateVerification. Its
     * value is a String, not a Boolean like the existing-certificate flag below.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Certificate Verification", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Certificate Verification")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_CERTIFICATE_VERIFICATION_GROUP = "externalDataLdapCertificateVerification";

    /**
     * This flag is the only Boolean-typed key in this class.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Existing Certificate", valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "LDAP Existing Certificate")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_EXISTING_CERTIFICATE = "externalDataLdapExistingCertificate";


    /**
     * The certificate key is typed Long, the same value type code as the port, so this setting
     * holds a number.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Certificate", valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "LDAP Certificate")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_CERTIFICATE = "externalDataLdapCertificate";


    @ConfigurationSettingSpecification(displayName = "LDAP SSL Version", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP SSL Version")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_SSL_VERSION = "externalDataLdapSslVersion";


    /**
     * This key differs from its neighbours in two ways. Its key string, ldapIp, lacks the
     * externalDataLdap prefix, and its category display name is IP instead of External Data
     * Setting, though the area and category match.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP IP", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP IP")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "IP", description = "Category of the Settings for external data")
    public final static String LDAP_IP = "ldapIp";


    /**
     * The filter and its value are kept as two separate String keys; the next constant holds the
     * value side.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Attribute Filter", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Attribute Filter")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_ATTRIBUTE_FILTER = "externalDataLdapAttributeFilter";

    @ConfigurationSettingSpecification(displayName = "LDAP Attribute Filter Value", valueTypeCode = ConfigurationValueTypeCode.String,
            description = "LDAP Attribute Filter Value")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA,
            displayName = "External Data Setting", description = "Category of the Settings for external data")
    public final static String LDAP_ATTRIBUTE_FILTER_VALUE = "externalDataLdapAttributeFilterValue";

    /**
     * The private constructor with an empty body, together with the final class, prevents outside
     * instantiation or subclassing, so only the static keys are used.
     */
    private LdapDataSourceConfigurationSettings() {
    }



}
