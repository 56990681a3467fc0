/*
 * Exposes one authentication method as typed properties over the settings held by
 * ConfigurationObject: getters read a named setting through getValue or getRequiredValue, and
 * setters write it through updateValue. Four overrides report its type, settings class, category
 * CORE_SECURITY and area CORE. Several setters swap an empty string or null for a default before
 * storing, so a later read returns that default. The LDAP password is held encrypted, with plain
 * and already-encrypted accessor pairs over one setting, and the password policy is spread over
 * six settings and rebuilt into an AuthenticationPasswordPolicy on demand.
 */
package com.lorlarix.footprints.core.domain.core.authentication;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationObject;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.net.LdapCertificateVerification;
import com.lorlarix.footprints.infrastructure.utility.net.LdapSecurityType;
import com.lorlarix.footprints.infrastructure.utility.net.ValidateCertificateUtils;

/**
 * A representation of a single authentication method.
 * 
 */
@SuppressWarnings("hiding")
public class AuthenticationMethod extends ConfigurationObject {

  private static final long serialVersionUID = -4129716910885770553L;

  /**
   * Defaults written by the setters below when handed an empty string or null: method type, server
   * port, SSL version and certificate id.
   */
  private static final String DEFAULT_METHOD_TYPE = "LDAP";
  private static final Long DEFAULT_LDAP_SERVER_PORT = 0L;
  private static final String DEFAULT_LDAP_SSL_VERSION = "TLSV1";
  private static final Long DEFAULT_LDAP_CERTIFICATE_ID = 0L;

  @Override
  public ConfigurationObjectType getType() {
    return ConfigurationObjectType.AUTHENTICATION_METHOD;
  }

  @Override
  public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
    return AuthenticationMethodConfigurationSettings.class;
  }

  @Override
  public ConfigurationCategoryType getCategory() {
    return ConfigurationCategoryType.CORE_SECURITY;
  }

  @Override
  public ConfigurationAreaType getArea() {
    return ConfigurationAreaType.CORE;
  }

  /**
   * Each getter and setter pair from here on shares one string key; that key is the only link
   * between what a setter writes and what its getter reads.
   */
  public String getName() {
    return getValue( "authenticationMethodName",
        String.class );
  }

  public void setName( final String name ) {
    updateValue( "authenticationMethodName", name );
  }

  /**
   * Read through getRequiredValue, as is the enabled flag, whereas the other getters here use
   * getValue.
   */
  public String getMethodType() {
    return getRequiredValue( "authenticationMethodType",
        String.class );
  }

  /**
   * Converts the stored type string with AuthenticationMethodType.getById; isInternal is built on
   * this result.
   */
  public AuthenticationMethodType getMethodTypeEnum() {
    return AuthenticationMethodType.getById( getMethodType() );
  }

  /**
   * The argument must not be null, since isEmpty is called on it; an empty string stores "LDAP",
   * so setMethodType("") followed by getMethodType() returns "LDAP".
   */
  public void setMethodType( final String type ) {
    if ( !type.isEmpty() ) {
      updateValue( "authenticationMethodType", type );
    } else {
      updateValue( "authenticationMethodType",
          DEFAULT_METHOD_TYPE );
    }
  }

  public String getLdapAuthenticationAttribute() {
    return getValue( "ldapAuthenticationAttribute",
        String.class );
  }

  public void setLdapAuthenticationAttribute( final String ldapAuthenticationAttribute ) {
    updateValue( "ldapAuthenticationAttribute",
        ldapAuthenticationAttribute );
  }

  public String getLdapServerAddress() {
    return getValue( "ldapServerAddress",
        String.class );
  }

  public void setLdapServerAddress( final String ldapServerAddress ) {
    updateValue( "ldapServerAddress",
        ldapServerAddress );
  }

  public Long getLdapServerPort() {
    return getValue( "ldapServerPort",
        Long.class );
  }

  /**
   * A null port is stored as 0L rather than left unset, so getLdapServerPort returns 0 afterwards,
   * not null.
   */
  public void setLdapServerPort( final Long ldapServerPort ) {
    if ( ldapServerPort != null ) {
      updateValue( "ldapServerPort", ldapServerPort );
    } else {
      updateValue( "ldapServerPort",
          DEFAULT_LDAP_SERVER_PORT );
    }
  }

  public String getLdapBaseDn() {
    return getValue( "ldapBaseDn",
        String.class );
  }

  public void setLdapBaseDn( final String ldapBaseDn ) {
    updateValue( "ldapBaseDn", ldapBaseDn );
  }

  public String getLdapDistinguishedName() {
    return getValue( "ldapDistinguishedName",
        String.class );
  }

  public void setLdapDistinguishedName( final String ldapDistinguishedName ) {
    updateValue( "ldapDistinguishedName",
        ldapDistinguishedName );
  }

  /**
   * Decrypts the stored setting with EncryptionUtils on each call; values written through
   * setLdapPassword are held only in encrypted form.
   */
  public String getLdapPassword() {
    final String encryptedPassword = getValue(
        "ldapPassword", String.class );
    return EncryptionUtils.decrypt( encryptedPassword );
  }

  public void setLdapPassword( final String ldapPassword ) {
    final String encryptedPassword = EncryptionUtils.encrypt( ldapPassword );
    updateValue( "ldapPassword", encryptedPassword );
  }

  // Returns the stored password without decrypting it
  public String getEncrytedLdapPassword() {
    final String encryptedPassword = getValue(
        "ldapPassword", String.class );
    return encryptedPassword;
  }

  // Sets an already-encrypted LDAP password
  public void setEncryptedLdapPassword( final String ldapPassword ) {
    // The value goes in unchanged and getLdapPassword decrypts it on read, so it must already be
    // in the form EncryptionUtils.encrypt produces.
    updateValue( "ldapPassword", ldapPassword );
  }

  public String getLdapSecurityType() {
    return getValue( "ldapSecurityType",
        String.class );
  }

  /**
   * Requires a non-null argument; an empty string falls back to the id of LdapSecurityType.NONE.
   */
  public void setLdapSecurityType( final String ldapSecurityType ) {
    if ( !ldapSecurityType.isEmpty() ) {
      updateValue( "ldapSecurityType", ldapSecurityType );
    } else {
      updateValue( "ldapSecurityType",
          LdapSecurityType.NONE.getId() );
    }
  }

  public String getLdapSslVersion() {
    return getValue( "ldapSslVersion",
        String.class );
  }

  /**
   * An empty version string stores "TLSV1"; a null one throws on isEmpty.
   */
  public void setLdapSslVersion( final String ldapSslVersion ) {
    if ( !ldapSslVersion.isEmpty() ) {
      updateValue( "ldapSslVersion", ldapSslVersion );
    } else {
      updateValue( "ldapSslVersion",
          DEFAULT_LDAP_SSL_VERSION );
    }
  }

  /**
   * Returns no raw setting: the stored value and the current security type both go to
   * ValidateCertificateUtils, whose result is what callers see.
   */
  public String getLdapCertificateVerification() {
    return ValidateCertificateUtils
        .getLdapCertificateVerificationId( (String) getValue(
            "ldapCertificateVerification", String.class ),
            getLdapSecurityType() );
  }

  /**
   * An empty argument stores the id of LdapCertificateVerification.NONE, and the getter still
   * passes whatever is stored through ValidateCertificateUtils.
   */
  public void setLdapCertificateVerification( final String ldapCertificateVerification ) {
    if ( !ldapCertificateVerification.isEmpty() ) {
      updateValue( "ldapCertificateVerification",
          ldapCertificateVerification );
    } else {
      updateValue( "ldapCertificateVerification",
          LdapCertificateVerification.NONE.getId() );
    }
  }

  public Long getLdapCertificate() {
    return getValue( "ldapCertificate",
        Long.class );
  }

  /**
   * Null stores certificate id 0L, the same fallback style as the port setter.
   */
  public void setLdapCertificate( final Long ldapCertificate ) {
    if ( ldapCertificate != null ) {
      updateValue( "ldapCertificate", ldapCertificate );
    } else {
      updateValue( "ldapCertificate",
          DEFAULT_LDAP_CERTIFICATE_ID );
    }
  }

  /**
   * Boxed Boolean read through getRequiredValue; setEnabled passes its argument, null included,
   * straight to updateValue.
   */
  public Boolean isEnabled() {
    return getRequiredValue(
        "isAuthenticationMethodEnabled",
        Boolean.class );
  }

  /**
   * True only when getById maps the stored type to INTERNAL; a null enum result gives false
   * because equals is called on the constant.
   */
  public boolean isInternal() {
    return AuthenticationMethodType.INTERNAL.equals( getMethodTypeEnum() );
  }

  public void setEnabled( final Boolean isEnabled ) {
    updateValue( "isAuthenticationMethodEnabled",
        isEnabled );
  }

  /**
   * Compares the constant's name with the raw stored string instead of going through getById; a
   * null argument returns false without reading the setting.
   */
  public boolean isMethodType( final AuthenticationMethodType methodType ) {
    return ( methodType != null ) && methodType.name().equals( getMethodType() );
  }

  /**
   * Builds a fresh policy from six separate settings on each call, so editing the returned object
   * changes nothing stored until it is passed to setPasswordPolicy.
   */
  public AuthenticationPasswordPolicy getPasswordPolicy() {
    final AuthenticationPasswordPolicy passwordPolicy = new AuthenticationPasswordPolicy();
    passwordPolicy.setMinimumLength( getPasswordMinimumLength() );
    passwordPolicy.setRequireUppercaseCharacter( requirePasswordUppercaseCharacter() );
    passwordPolicy.setRequireLowercaseCharacter( requirePasswordLowercaseCharacter() );
    passwordPolicy.setRequireDigit( requirePasswordDigit() );
    passwordPolicy.setRequireSpecialCharacter( requirePasswordSpecialCharacter() );
    passwordPolicy.setAllowedSpecialCharacters( getAllowedPasswordSpecialCharacters() );
    return passwordPolicy;
  }

  /**
   * Writes each of the six policy fields to its own setting; passwordPolicy must not be null.
   */
  public void setPasswordPolicy( final AuthenticationPasswordPolicy passwordPolicy ) {
    setPasswordMinimumLength( passwordPolicy.getMinimumLength() );
    setRequirePasswordUppercaseCharacter( passwordPolicy.requireUppercaseCharacter() );
    setRequirePasswordLowercaseCharacter( passwordPolicy.requireLowercaseCharacter() );
    setRequirePasswordDigit( passwordPolicy.requireDigit() );
    setRequirePasswordSpecialCharacter( passwordPolicy.requireSpecialCharacter() );
    setAllowedPasswordSpecialCharacters( passwordPolicy.getAllowedSpecialCharacters() );
  }

  private void setPasswordMinimumLength( final Integer value ) {
    updateValue( "passwordMinimumLength", value );
  }

  private Integer getPasswordMinimumLength() {
    return getValue( "passwordMinimumLength",
        Integer.class );
  }

  private void setRequirePasswordUppercaseCharacter( final Boolean value ) {
    updateValue(
        "requirePasswordUppercaseCharacter", value );
  }

  private Boolean requirePasswordUppercaseCharacter() {
    return getValue(
        "requirePasswordUppercaseCharacter",
        Boolean.class );
  }

  private void setRequirePasswordLowercaseCharacter( final Boolean value ) {
    updateValue(
        "requirePasswordLowercaseCharacter", value );
  }

  private Boolean requirePasswordLowercaseCharacter() {
    return getValue(
        "requirePasswordLowercaseCharacter",
        Boolean.class );
  }

  private void setRequirePasswordDigit( final Boolean value ) {
    updateValue( "requirePasswordDigit", value );
  }

  private Boolean requirePasswordDigit() {
    return getValue( "requirePasswordDigit",
        Boolean.class );
  }

  private void setRequirePasswordSpecialCharacter( final Boolean value ) {
    updateValue(
        "requirePasswordSpecialCharacter", value );
  }

  private Boolean requirePasswordSpecialCharacter() {
    return getValue(
        "requirePasswordSpecialCharacter",
        Boolean.class );
  }

  private void setAllowedPasswordSpecialCharacters( final String value ) {
    updateValue(
        "allowedPasswordSpecialCharacters", value );
  }

  private String getAllowedPasswordSpecialCharacters() {
    return getValue(
        "allowedPasswordSpecialCharacters",
        String.class );
  }
}
