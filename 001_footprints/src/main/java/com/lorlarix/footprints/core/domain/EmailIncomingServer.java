/*
 * Configuration object for one incoming mail account, exposing its settings as typed getters and
 * setters over the inherited name-keyed value store. It files itself under business email requests
 * in the business area and names EmailIncomingServerConfigurationSettings as its setting key
 * class. Most account fields are read through getRequiredValue, while the password and the OAuth
 * fields use getValue. The password is the only value transformed on the way in and out: it is
 * encrypted before storage and decrypted on read.
 */
package com.lorlarix.footprints.core.domain;

import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingServerConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationObject;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

public class EmailIncomingServer extends ConfigurationObject {

	private static final long serialVersionUID = 2174790426007354903L;

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.EMAIL_INCOMING_SERVER;
	}
	
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return EmailIncomingServerConfigurationSettings.class;
	}
	
	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	public String getEmailAccountId() {
		// Setting names are plain strings, so each getter must use exactly the same name as its
		// matching setter.
		return this.getRequiredValue("emailAccountId", String.class);
	}
	
	public void setEmailAccountId(String emailAccountId) {
		this.updateValue("emailAccountId", emailAccountId);
	}

	public String getEmailRetrievalProtocol() {
		return this.getRequiredValue("emailRetrievalProtocol", String.class);
	}
	
	public void setEmailRetrievalProtocol(String emailRetrievalProtocol) {
		this.updateValue("emailRetrievalProtocol", emailRetrievalProtocol);
	}

	public String getEmailAccountPassword() {
		// Stored under the name emailPassword, not emailAccountPassword; the getter decrypts the
		// stored value, so callers receive plain text.
		String emailAccountPassword = this.getValue("emailPassword", String.class);
		return EncryptionUtils.decrypt(emailAccountPassword);
	}
	
	public void setEmailAccountPassword(String emailAccountPassword) {
		// Encrypts before storing, so this setter never writes the password into the store as
		// plain text.
		this.updateValue("emailPassword", EncryptionUtils.encrypt(emailAccountPassword));
	}

	public String getEmailServerAddress() {
		return this.getRequiredValue("emailServerAddress", String.class);
	}
	
	public void setEmailServerAddress(String emailServerAddress) {
		this.updateValue("emailServerAddress", emailServerAddress);
	}
	
	public Long getEmailServerPort() {
		// The port and the two default ids are typed as Long; the other account settings are
		// strings.
		return this.getRequiredValue("emailServerPort", Long.class);
	}
	
	public void setEmailServerPort(Long emailServerPort) {
		this.updateValue("emailServerPort", emailServerPort);
	}

	public Long getDefaultWorkspaceId() {
		return this.getRequiredValue("defaultWorkspaceId", Long.class);
	}

	public void setDefaultWorkspaceId(Long workspaceId) {
		this.updateValue("defaultWorkspaceId", workspaceId);
	}

	public Long getDefaultItemTypeId() {
		return this.getRequiredValue("defaultItemTypeId", Long.class);
	}

	public void setDefaultItemTypeId( Long itemTypeId) {
		this.updateValue("defaultItemTypeId", itemTypeId);
	}

	public String getEmailAddress() {
		return this.getRequiredValue("emailAddress", String.class);
	}

	public void setEmailAddress(String emailAddr) {
		this.updateValue("emailAddress", emailAddr);
	}

	/**
	 * Null when not set; the mail job reads null as false.
	 */
	public Boolean getEnableOAuth() {
		return this.getValue("enableOAuth", Boolean.class);
	}

	/**
	 * clientId, clientSecret and tenantId have only getters in this class and are read with
	 * getValue, unlike the required account fields.
	 */
	public String getClientId() {
		return this.getValue("clientId", String.class);
	}

	public String getClientSecret() {
		return this.getValue("clientSecret", String.class);
	}

	public String getTenantId() {
		return this.getValue("tenantId", String.class);
	}

}
