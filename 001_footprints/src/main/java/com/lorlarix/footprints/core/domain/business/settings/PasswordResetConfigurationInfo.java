/*
 * Gives typed access to the password reset configuration. Each getter reads a string key from
 * PasswordResetConfigurationSettings through getValueOrDefaultValue with the wanted type, and each
 * setter writes through updateValue under the same key. The area, category, type and setting key
 * class overrides tie the instance to the BUSINESS area, the BUSINESS_PASSWORD_RESET category and
 * that settings class, whose annotations declare each key's value type and defaults. The password
 * is the only value transformed on the way: it is encrypted before storage and decrypted on read.
 * getLdapConnectionParameters gathers the directory settings into one LDAPS connection definition.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.net.LdapCertificateVerification;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;
import com.lorlarix.footprints.infrastructure.utility.net.LdapSecurityType;

/**
 * Password Reset Configuration.
 */
public class PasswordResetConfigurationInfo extends ConfigurationInfo {

	/**
	 * Java serialization version; changing it makes previously serialized copies of this class
	 * unreadable.
	 */
	private static final long serialVersionUID = -894568847114626843L;

	/**
	 * Request paths for the external and internal password reset requests; they differ only in the
	 * last segment.
	 */
	public static final String EXTERNAL_PASSWORD_RESET_REQUEST_URL = "/passwordreset/request/external";

	public static final String INTERNAL_PASSWORD_RESET_REQUEST_URL = "/passwordreset/request/internal";

	/**
	 * Public constructor.
	 */
	public PasswordResetConfigurationInfo() {
		// Every new instance starts owned by the tenant partition; a caller that needs another
		// owner must set it after construction.
		this.setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}

	/**
	 * Returns the wrapper type, so callers that unbox it must cope with a null result; the key
	 * declares false as its default and allows only true and false.
	 */
	public Boolean isExternalPasswordResetEnabled() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ENABLED_EXTERNAL, Boolean.class);
	}

	public Boolean isInternalPasswordResetEnabled() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ENABLED_INTERNAL, Boolean.class);
	}

	/**
	 * Takes a primitive, so this setter can store true or false but never null.
	 */
	public void setExternalPasswordResetEnabled(boolean value) {
		this.updateValue(PasswordResetConfigurationSettings.ENABLED_EXTERNAL, value);
	}
	
	public void setInternalPasswordResetEnabled(boolean value) {
		this.updateValue(PasswordResetConfigurationSettings.ENABLED_INTERNAL, value);
	}


	public String getActiveDirectoryServer() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ACTIVE_DIRECTORY_SERVER, String.class);
	}

	public void setActiveDirectoryServer(String value) {
		this.updateValue(PasswordResetConfigurationSettings.ACTIVE_DIRECTORY_SERVER, value);
	}

	/**
	 * The key declares 636 as its default, the standard LDAPS port, which matches the LDAPS
	 * security type fixed in getLdapConnectionParameters.
	 */
	public Long getActiveDirectoryPort() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ACTIVE_DIRECTORY_PORT, Long.class);
	}

	public void setActiveDirectoryPort(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.ACTIVE_DIRECTORY_PORT, value);
	}

	public String getSearchBase() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.SEARCH_BASE, String.class);
	}

	public void setSearchBase(String value) {
		this.updateValue(PasswordResetConfigurationSettings.SEARCH_BASE, value);
	}

	public String getDistinguishedName() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.DISTINGUISHED_NAME, String.class);
	}

	public void setDistinguishedName(String value) {
		this.updateValue(PasswordResetConfigurationSettings.DISTINGUISHED_NAME, value);
	}

	/**
	 * The stored value is the encrypted form written by setPassword; a null lookup is returned as
	 * null without calling decrypt.
	 */
	public String getPassword() {
		String returnValue = null;
		String value = this.getValueOrDefaultValue(PasswordResetConfigurationSettings.PASSWORD, String.class);
		if (value != null) {
			returnValue = EncryptionUtils.decrypt(value);
		}
		return returnValue;
	}

	/**
	 * Encrypts before storing, so the value kept under PASSWORD through this setter is ciphertext
	 * and getPassword is the way to read it back as plain text.
	 */
	public void setPassword(String value) {
		String encryptedValue = EncryptionUtils.encrypt(value);
		this.updateValue(PasswordResetConfigurationSettings.PASSWORD, encryptedValue);
	}

	/**
	 * Id of the CA certificate passed into the LDAP parameters; unlike the server and port keys,
	 * this key declares no default.
	 */
	public Long getCaCertificateId() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.CA_CERTIFICATE_ID, Long.class);
	}

	public void setCaCertificateId(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.CA_CERTIFICATE_ID, value);
	}

	public String getPasswordPolicy() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.PASSWORD_POLICY, String.class);
	}

	public void setPasswordPolicy(String value) {
		this.updateValue(PasswordResetConfigurationSettings.PASSWORD_POLICY, value);
	}

	public Long getItemDefinitionId() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ITEM_DEFINITION_ID, Long.class);
	}

	public void setItemDefinitionId(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.ITEM_DEFINITION_ID, value);
	}

	/**
	 * The four template ids cover successful and unsuccessful password resets and account unlocks;
	 * none of their keys declares a default.
	 */
	public Long getPasswordResetSuccessfulTemplateId() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.PASSWORD_RESET_SUCCESSFUL_TEMPLATE_ID, Long.class);
	}

	public void setPasswordResetSuccessfulTemplateId(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.PASSWORD_RESET_SUCCESSFUL_TEMPLATE_ID, value);
	}

	public Long getPasswordResetUnsuccessfulTemplateId() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.PASSWORD_RESET_UNSUCCESSFUL_TEMPLATE_ID, Long.class);
	}

	public void setPasswordResetUnsuccessfulTemplateId(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.PASSWORD_RESET_UNSUCCESSFUL_TEMPLATE_ID, value);
	}

	public Long getAccountUnlockSuccessfulTemplateId() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ACCOUNT_UNLOCK_SUCCESSFUL_TEMPLATE_ID, Long.class);
	}

	public void setAccountUnlockSuccessfulTemplateId(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.ACCOUNT_UNLOCK_SUCCESSFUL_TEMPLATE_ID, value);
	}

	public Long getAccountUnlockUnsuccessfulTemplateId() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.ACCOUNT_UNLOCK_UNSUCCESSFUL_TEMPLATE_ID, Long.class);
	}

	public void setAccountUnlockUnsuccessfulTemplateId(Long value) {
		this.updateValue(PasswordResetConfigurationSettings.ACCOUNT_UNLOCK_UNSUCCESSFUL_TEMPLATE_ID, value);
	}

	/**
	 * Read-only in this class, since no setter exists here; the key declares 3 as its default
	 * number of security questions.
	 */
	public Integer getQuestionCount() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.QUESTION_COUNT, Integer.class);
	}

	/**
	 * Minutes before a reset URL expires; the key declares 30 as its default, and like the
	 * question count it has no setter here.
	 */
	public Integer getUrlValidityDuration() {
		return this.getValueOrDefaultValue(PasswordResetConfigurationSettings.URL_VALIDITY_DURATION, Integer.class);
	}

	/**
	 * Get a definition (i.e., value object) for active directory connection parameters for use with
	 * the active directory utility functions.
	 *
	 * @return the LDAPS connection parameters built from these settings
	 */
	public LdapConnectionParameters getLdapConnectionParameters() {
		// Builds a new parameters object on each call from the current setting values.
		LdapConnectionParameters connectionDefinition = new LdapConnectionParameters();
		connectionDefinition.setServerAddress(this.getActiveDirectoryServer());
		connectionDefinition.setServerPort(this.getActiveDirectoryPort());
		connectionDefinition.setCertificate(this.getCaCertificateId());
		connectionDefinition.setBaseDn(this.getSearchBase());
		// Passes the decrypted password, so the parameters object carries plain text, unlike the
		// stored setting.
		connectionDefinition.setPassword(this.getPassword());
		// JNDI context factory class of the JDK's built-in LDAP provider.
		connectionDefinition.setContextFactory("com.sun.jndi.ldap.LdapCtxFactory");
		connectionDefinition.setDistinguishedName(this.getDistinguishedName());
		// The connection type is fixed here rather than read from settings: LDAPS, an existing
		// certificate and required certificate verification, so the CA certificate id and port
		// settings must suit an LDAPS server.
		connectionDefinition.setSecurityType(LdapSecurityType.LDAPS.getId());
		connectionDefinition.setUseExistingCertificate(true);
		connectionDefinition.setCertificateVerification(LdapCertificateVerification.REQUIRED.getId());
		connectionDefinition.setSslVersion("");
		return connectionDefinition;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo#getCategory()
	 */
	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_PASSWORD_RESET;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo#getArea()
	 */
	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo#getSettingKeyClass()
	 */
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		// Links this object to the class whose constants serve as the keys for every accessor
		// above, so a new accessor needs its key declared there.
		return PasswordResetConfigurationSettings.class;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo#getType()
	 */
	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.PASSWORD_RESET_CONFIGURATION;
	}
}
