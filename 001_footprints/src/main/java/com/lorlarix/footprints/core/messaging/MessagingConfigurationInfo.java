/*
 * Typed view of the tenant's core messaging settings for SMTP delivery. Each getter reads its key
 * through the inherited getValueOrDefaultValue, and each setter writes through updateValue. The
 * keys match the constants in MessagingConfigurationSettings, which getSettingKeyClass names as
 * this object's specification. The password is encrypted when stored and decrypted when read. The
 * retry count has a getter only.
 */
package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

public class MessagingConfigurationInfo extends ConfigurationInfo {
	private static final long serialVersionUID = 8359168906891698768L;

	public MessagingConfigurationInfo() {
		// Every new instance starts owned by the tenant partition.
		setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}
	
	public String getSmtpServerName() {
		return getValueOrDefaultValue("smtpServerName", String.class); 
		
	}
	
	public void setSmtpServerName(String smtpServer) {
		updateValue("smtpServerName", smtpServer);
	}
	
	public Long getSmtpServerPort() {
		// MessagingConfigurationSettings declares "25" as this key's default.
		return getValueOrDefaultValue("smtpPortNumber", Long.class); 
	}
	
	public void setSmtpServerPort(Long smtpPort) {
		updateValue("smtpPortNumber", smtpPort);
	}
		
	public String getSmtpUsername() {
		return getValueOrDefaultValue("smtpUsername", String.class);
	}
	
	public void setSmtpUsername(String userName) {
		updateValue("smtpUsername", userName);
	}
	
	public String getSmtpPassword() {
		String value = getValueOrDefaultValue("smtpPassword", String.class);
		
		// When no value is found, null is returned without calling decrypt.
		if (value != null) {
			return EncryptionUtils.decrypt(value);
		}
		
		return null;
	}
	
	public void setSmtpPassword(String password) {
		// The plaintext is encrypted before storage; getSmtpPassword reverses this on read.
		updateValue("smtpPassword", EncryptionUtils.encrypt(password));
	}
	
	public Boolean getUseAuthentication() {
		return getValueOrDefaultValue("useAuthentication", Boolean.class);
	}
	
	public void setUseAuthentication(Boolean useAuthentication) {
		updateValue("useAuthentication", useAuthentication);
	}
	
	public String getEncryptionMethod() {
		return getValueOrDefaultValue("encryptionMethod", String.class);
	}
	
	public void setEncryptionMethod(String encryptionMethod) {
		updateValue("encryptionMethod", encryptionMethod);
	}
		
	public Integer getQueuedMsgMaxRetryCount() {
		// No setter exists for this key here; its declared default is "3".
		return getValueOrDefaultValue("queuedMsgMaxRetryCount", Integer.class);
	}
	
	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.CORE_MESSAGING;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.CORE;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return MessagingConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.MESSAGING_CONFIGURATION;
	}
}
