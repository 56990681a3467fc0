/*
 * Declares the setting keys for core messaging and, through annotations, each key's metadata:
 * display name, value type, area and category, plus allowed and default values where given. Each
 * constant's string is the key that MessagingConfigurationInfo uses in its getters and setters, so
 * renaming one side alone breaks the link. Every setting sits in the CORE area under the
 * CORE_MESSAGING category. The class only holds these constants and cannot be instantiated.
 */
package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public final class MessagingConfigurationSettings implements ConfigurationSettingsSpecification {
	/**
	 * String setting with no default or allowed values declared.
	 */
	@ConfigurationSettingSpecification(
			description = "",
			displayName = "SMTP Server",
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			description = "",
			displayName = "")
	public static final String SMTP_SERVER_NAME = "smtpServerName";
	
	/**
	 * Typed as Long to match the Long.class read in getSmtpServerPort. The default is written as
	 * the string "25" and applies to the simple configurable object owner type.
	 */
	@ConfigurationSettingSpecification(
			description = "",
			displayName = "SMTP Port Number",
			valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			description = "",
			displayName = "")
	@ConfigurationDefaultValuesSpecification(
			values = {"25"},
			ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SMTP_PORT_NUMBER = "smtpPortNumber";
	
	/**
	 * No default or allowed values are declared for the username.
	 */
	@ConfigurationSettingSpecification(
			description = "",
			displayName = "SMTP Username",
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			description = "",
			displayName = "")
	public static final String SMTP_USERNAME = "smtpUsername";
	
	/**
	 * Declared as a plain String, although MessagingConfigurationInfo stores the encrypted form
	 * under this key.
	 */
	@ConfigurationSettingSpecification(
			description = "",
			displayName = "SMTP Password",
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			description = "",
			displayName = "")
	public static final String SMTP_PASSWORD = "smtpPassword";
	
	/**
	 * Integer setting with a default of "3", read by getQueuedMsgMaxRetryCount.
	 */
	@ConfigurationSettingSpecification(
			description = "",
			displayName = "QUEUED_MSG_MAX_RETRY_COUNT",
			valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			description = "",
			displayName = "")
	@ConfigurationDefaultValuesSpecification(
			values = {"3"},
			ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String QUEUED_MSG_MAX_RETRY_COUNT = "queuedMsgMaxRetryCount";

	/**
	 * Restricted to "true" or "false" and defaulting to "false"; the allowed values have no
	 * descriptions.
	 */
	@ConfigurationSettingSpecification(
			displayName = "Use Authentication",
			description = "Use Authentication",
			valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			displayName = "",
			description = "")
	@ConfigurationAllowedValuesSpecification(
			values = {"true", "false"},
			descriptions = {})
	@ConfigurationDefaultValuesSpecification(
			values = "false",
			ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String USE_AUTHENTICATION = "useAuthentication";

	/**
	 * The three allowed values are literal strings, so any comparison must match them exactly,
	 * including case and spaces; the default is "No Encryption".
	 */
	@ConfigurationSettingSpecification(
			displayName = "Encryption Method",
			description = "Encryption Method",
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(
			area = ConfigurationAreaType.CORE,
			category = ConfigurationCategoryType.CORE_MESSAGING,
			displayName = "",
			description = "")
	@ConfigurationAllowedValuesSpecification(
			values = {"No Encryption", "TLS", "SSL"},
			descriptions = {})
	@ConfigurationDefaultValuesSpecification(
			values = "No Encryption",
			ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ENCRYPTION_METHOD = "encryptionMethod";
	
	/**
	 * The private constructor keeps the class a holder of constants only.
	 */
	private MessagingConfigurationSettings() {
	}
}
