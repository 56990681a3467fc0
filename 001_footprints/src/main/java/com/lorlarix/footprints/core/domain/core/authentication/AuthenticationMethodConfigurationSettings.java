/*
 * Declares the string keys for authentication settings and uses annotations to attach to each key
 * its display name, description, value type and category. Five of the keys also carry a fixed list
 * of allowed values. The class holds no state and cannot be instantiated, so callers only read its
 * constants. Every key sits in the CORE area and CORE_SECURITY category and shares one category
 * name and description. The password keys line up one-to-one with the fields of
 * AuthenticationPasswordPolicy.
 */
package com.lorlarix.footprints.core.domain.core.authentication;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * The value of each constant is the key string, and the annotations on that constant describe the
 * setting.
 */
public final class AuthenticationMethodConfigurationSettings implements ConfigurationSettingsSpecification {

    /**
     * Every category annotation below uses this value. It must be a compile-time constant because
     * annotation elements accept only constant expressions, and changing it relabels the category
     * for every key at once.
     */
    private final static String CATEGORY_DISPLAY_NAME  = "Authentication";
    /**
     * Each category annotation pairs this with the display name above, so every key reports the
     * same category description.
     */
    private final static String CATEGORY_DESCRIPTION  = "Specifies the area and category for Authentication";

    /**
     * Private and empty, so no instance can be created and the constants are read statically.
     */
    private AuthenticationMethodConfigurationSettings(){}

    /**
     * Key for the method's name. It is a free-form string with no allowed-values list attached.
     */
    @ConfigurationSettingSpecification(displayName = "Authentication Name",
            description = "Represents the authentication method name",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String NAME = "authenticationMethodName";

    /**
     * Key for the method type. Its four allowed values equal the names of the
     * AuthenticationMethodType constants, so a stored LDAP resolves through
     * AuthenticationMethodType.getById, while a lowercase ldap gives null there. Each description
     * here equals the matching enum constant's description.
     */
    @ConfigurationSettingSpecification(displayName = "Authentication Method Type",
            description = "Represents the authentication method type",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    @ConfigurationAllowedValuesSpecification(
            values = {"INTERNAL", "LDAP", "WEBSERVER", "WEBSERVICE" },
            descriptions = {"FootPrints Internal Authentication", "LDAP Authentication", "Web Server Authentication", "Web Service Authentication"})
    public static final String TYPE = "authenticationMethodType";

    /**
     * Key for the attribute used in the LDAP authentication filter. It is a plain string with no
     * allowed-values list.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Authentication Attribute",
            description = "Represents the LDAP authentication filter attribute",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_AUTHENTICATION_ATTRIBUTE = "ldapAuthenticationAttribute";

    /**
     * Key for the LDAP server address. The port is stored separately under its own key below.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Server Address",
            description = "Represents the LDAP server address",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_SERVER_ADDRESS = "ldapServerAddress";

    /**
     * Key for the LDAP port, typed Long, unlike the Integer used for the password minimum length.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Server Port",
            description = "Represents the LDAP server port",
            valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_SERVER_PORT = "ldapServerPort";

    /**
     * Key for the base DN. It is the only key in this class declared with the Text value type
     * rather than String.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Base DN",
            description = "Represents the LDAP base DN",
            valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_BASE_DN = "ldapBaseDn";

    /**
     * Key for the distinguished name, kept separate from the base DN key above.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Distinguished Name",
            description = "Represents the Distinguished Name",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_DISTINGUISHED_NAME = "ldapDistinguishedName";

    @ConfigurationSettingSpecification(displayName = "LDAP Password",
            description = "Represents the LDAP Password",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_PASSWORD = "ldapPassword";

    /**
     * Key for the LDAP connection security mode. Values and descriptions pair by index, so LDAPS
     * goes with the text mentioning port 636 and TLS with the Start_TLS text.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Security Type",
            description = "Represents the LDAP Security Type",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    @ConfigurationAllowedValuesSpecification(
            values = {"NONE", "LDAPS", "TLS"},
            descriptions = {"None", "LDAPS (usually uses port 636)", "Start_TLS (usually uses port 389)"})
    public static final String LDAP_SECURITY_TYPE = "ldapSecurityType";

    /**
     * Key for the protocol version. In the value SSLV2/3, the slash is part of the stored string
     * itself.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP SSL Version",
            description = "Represents the LDAP SSL Version",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    @ConfigurationAllowedValuesSpecification(
            values = {"TLSV1", "SSLV2/3", "SSLV2", "SSLV3"},
            descriptions = {"TLSv1", "SSLv2/3", "SSLv2", "SSLv3"})
    public static final String LDAP_SSL_VERSION = "ldapSslVersion";

    /**
     * Key for how the LDAP certificate is checked. NONE is also an allowed value of the security
     * type key, so the two are told apart only by the key they are stored under.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Certificate Verification",
            description = "Represents the LDAP Certificate Verification",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    @ConfigurationAllowedValuesSpecification(
            values = {"REQUIRED", "OPTIONAL", "NONE"},
            descriptions = {"Required", "Optional", "None"})
    public static final String LDAP_CERTIFICATE_VERIFICATION = "ldapCertificateVerification";

    /**
     * Key for the LDAP certificate, typed Long rather than a string type. The certificate URI is a
     * separate key further down.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Certificate",
            description = "Represents the LDAP Certificate",
            valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_CERTIFICATE = "ldapCertificate";

    /**
     * Key for whether the method is enabled. It is typed Boolean, yet its allowed values are the
     * strings true and false.
     */
    @ConfigurationSettingSpecification(displayName = "Is Enabled",
            description = "Represents the is Enabled status",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    @ConfigurationAllowedValuesSpecification(
            values = {"true", "false"},
            descriptions = {"Enabled", "Disabled" })
    public static final String IS_ENABLED = "isAuthenticationMethodEnabled";

    /**
     * Key for the certificate URI. Its key string is fileUri and lacks the ldap prefix of its
     * neighbours, so lookups must use this constant or that exact string.
     */
    @ConfigurationSettingSpecification(displayName = "LDAP Certificate URI",
            description = "Represents the Uri of LDAP CertificateUri",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION)
    public static final String LDAP_CERTIFICATE_URI = "fileUri";

    /**
     * Key for the shortest allowed password, typed Integer; it corresponds to the minimum length
     * held by AuthenticationPasswordPolicy.
     */
    @ConfigurationSettingSpecification(
            displayName = "Password Minimum Length",
            description = "The authentication password minimum length",
            valueTypeCode = ConfigurationValueTypeCode.Integer
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION
    )
    public static final String PASSWORD_MINIMUM_LENGTH = "passwordMinimumLength";

    /**
     * Boolean key for requiring an uppercase letter, matching requireUppercaseCharacter on the
     * policy class.
     */
    @ConfigurationSettingSpecification(
            displayName = "Require Password Uppercase Character",
            description = "Indicates whether password must contain an uppercase character",
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION
    )
    public static final String REQUIRE_PASSWORD_UPPERCASE_CHARACTER = "requirePasswordUppercaseCharacter";

    @ConfigurationSettingSpecification(
            displayName = "Require Password Lowercase Character",
            description = "Indicates whether password must contain a lowercase character",
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION
    )
    public static final String REQUIRE_PASSWORD_LOWERCASE_CHARACTER = "requirePasswordLowercaseCharacter";

    /**
     * Boolean key for requiring a digit, mirrored by requireDigit on the policy class.
     */
    @ConfigurationSettingSpecification(
            displayName = "Require Password Digit",
            description = "Indicates whether password must contain a digit",
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION
    )
    public static final String REQUIRE_PASSWORD_DIGIT = "requirePasswordDigit";

    /**
     * Boolean key for requiring a special character. Which characters count is held by the next
     * key.
     */
    @ConfigurationSettingSpecification(
            displayName = "Require Password Special Character",
            description = "Indicates whether password must contain special character",
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION
    )
    public static final String REQUIRE_PASSWORD_SPECIAL_CHARACTER = "requirePasswordSpecialCharacter";

    /**
     * Key holding the allowed special characters as one String, with no allowed-values list. The
     * policy class stores the same text.
     */
    @ConfigurationSettingSpecification(
            displayName = "Special Characters Allowed In Password",
            description = "The allowed password special characters",
            valueTypeCode = ConfigurationValueTypeCode.String
    )
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_SECURITY,
            displayName = CATEGORY_DISPLAY_NAME,
            description = CATEGORY_DESCRIPTION
    )
    public static final String ALLOWED_PASSWORD_SPECIAL_CHARACTERS = "allowedPasswordSpecialCharacters";
}
