/*
 * Exposes the PIM syncing system settings as typed properties on top of ConfigurationInfo. Each
 * getter reads a key declared in PimSystemConfigurationSettings, and each setter writes that key
 * back through updateValue. The constructor sets the owner to the tenant partition. The overrides
 * bind the object to the business area, the BUSINESS_ADMIN_PIM_SYNCING category and the
 * PIM_SYSTEM_CONFIGURATION type, with PimSystemConfigurationSettings as the key class. The
 * password is the only value stored in transformed form: setPassword encrypts it and getPassword
 * decrypts it, so callers work in plain text.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

import org.apache.commons.lang3.StringUtils;

public class PimSystemConfigurationInfo extends ConfigurationInfo {

	private static final long serialVersionUID = 1178460000231829856L;

	/**
	 * The return type is a primitive boolean, so the Boolean that is read is unboxed. The settings
	 * class declares a default of "false" for this key.
	 */
	public boolean isEwsSyncEnabled() {
		return getValueOrDefaultValue(PimSystemConfigurationSettings.EWS_SYNC_ENABLED, Boolean.class);
	}

	public void setIsEwsSyncEnabled(boolean ewsSyncEnabled) {
		updateValue(PimSystemConfigurationSettings.EWS_SYNC_ENABLED, ewsSyncEnabled);
	}

	public boolean isOffice365Sync() {
		return getValueOrDefaultValue(PimSystemConfigurationSettings.OFFICE_365_SYNC, Boolean.class);
	}

	public void setOffice365Sync(boolean office365Sync) {
		updateValue(PimSystemConfigurationSettings.OFFICE_365_SYNC, office365Sync);
	}

	public String getEwsUrl() {
		return getValueOrDefaultValue(PimSystemConfigurationSettings.EWS_URL, String.class);
	}

	public void setEwsUrl(String ewsUrl) {
		updateValue(PimSystemConfigurationSettings.EWS_URL, ewsUrl);
	}

	public String getImpersonatedUserName() {
		return getValueOrDefaultValue(PimSystemConfigurationSettings.IMPERSONATED_USER_NAME, String.class);
	}

	public void setImpersonatedUserName(String impersonatedUserName) {
		updateValue(PimSystemConfigurationSettings.IMPERSONATED_USER_NAME, impersonatedUserName);
	}

	/**
	 * Reads the stored cipher text and decrypts it. A null or blank stored value comes back as an
	 * empty string, so an unset password and a blank one both read as "".
	 */
	public String getPassword() {
		String value = getValueOrDefaultValue(PimSystemConfigurationSettings.PASSWORD, String.class);
		return decryptValue(value);
	}

	/**
	 * Null is stored as null, a blank string is stored as "" (see encryptValue), and anything else
	 * is stored encrypted. Example: setPassword(null) stores null, and getPassword() then returns
	 * "".
	 */
	public void setPassword(String password) {
		String encryptedValue = null;
		if (password != null) {
			encryptedValue = encryptValue(password);
		}
		updateValue(PimSystemConfigurationSettings.PASSWORD, encryptedValue);
	}

	public String getDomain() {
		return getValueOrDefaultValue(PimSystemConfigurationSettings.DOMAIN, String.class);
	}

	public void setDomain(String domain) {
		updateValue(PimSystemConfigurationSettings.DOMAIN, domain);
	}

	/**
	 * The settings class declares a default of "5" for this key, written as a string; it is read
	 * here as an Integer.
	 */
	public Integer getJobFrequency() {
		return getValueOrDefaultValue(PimSystemConfigurationSettings.JOB_FREQUENCY, Integer.class);
	}

	public void setjobFrequency(Integer jobFrequency) {
		updateValue(PimSystemConfigurationSettings.JOB_FREQUENCY, jobFrequency);
	}

	/**
	 * Unlike the getters above, the OAuth values are read with getValue rather than
	 * getValueOrDefaultValue. The settings class declares no defaults for them, and this class has
	 * no setters for them.
	 */
	public Boolean getEnableOAuth() {
		return getValue(PimSystemConfigurationSettings.ENABLE_OAUTH, Boolean.class);
	}

	public String getClientId() {
		return getValue(PimSystemConfigurationSettings.CLIENT_ID, String.class);
	}

	public String getClientSecret() {
		return getValue(PimSystemConfigurationSettings.CLIENT_SECRET, String.class);
	}

	public String getTenantId() {
		return getValue(PimSystemConfigurationSettings.TENANT_ID, String.class);
	}

	/**
	 * Every new instance is owned by the id of OwnerId.TENANT_PARTITION. No constructor takes an
	 * owner id.
	 */
	public PimSystemConfigurationInfo() {
		setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return PimSystemConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.PIM_SYSTEM_CONFIGURATION;
	}

	/**
	 * Blank input gives an empty string instead of cipher text, so a blank password is stored as
	 * "" and EncryptionUtils.encrypt only receives non-blank text.
	 */
	private String encryptValue(String unencryptedValue) {
		if (StringUtils.isBlank(unencryptedValue)) {
			return "";
		}
		return EncryptionUtils.encrypt(unencryptedValue);
	}

	/**
	 * Mirrors encryptValue: null or blank stored text skips decryption and returns "", so
	 * EncryptionUtils.decrypt only receives non-blank input.
	 */
	private String decryptValue(String encryptedValue) {
		if (StringUtils.isBlank(encryptedValue)) {
			return "";
		}
		return EncryptionUtils.decrypt(encryptedValue);
	}
}
