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

/**
 * Password Reset settings.
 */
@SuppressWarnings("unchecked")
public final class PasswordResetConfigurationSettings implements ConfigurationSettingsSpecification {

	/**
	 * Hidden constructor.
	 */
	private PasswordResetConfigurationSettings() {}

	/**
	 * Enable external password reset. Defaults to disabled.
	 */
	@ConfigurationSettingSpecification(displayName = "External Password Reset Enabled setting",
									   description = "External Password Reset Enabled",
									   valueTypeCode = ConfigurationValueTypeCode.Boolean
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset"
										)
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"},
											 descriptions = {}
											 )
	@ConfigurationDefaultValuesSpecification(values = "false",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ENABLED_EXTERNAL = "enabledExternal";

	/**
	 * Enable internal password reset. Defaults to disabled
	 */
	@ConfigurationSettingSpecification(displayName = "Internal Password Reset Enabled setting",
									   description = "Internal Password Reset Enabled",
									   valueTypeCode = ConfigurationValueTypeCode.Boolean
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset"
										)
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"},
											 descriptions = {}
											 )
	@ConfigurationDefaultValuesSpecification(values = "false",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ENABLED_INTERNAL = "enabledInternal";

	/**
	 * Active Directory Server name.
	 */
	@ConfigurationSettingSpecification(displayName = "Active Directory Server setting",
									   description = "Active Directory Server",
									   valueTypeCode = ConfigurationValueTypeCode.String
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "localhost",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ACTIVE_DIRECTORY_SERVER = "activeDirectoryServer";

	/**
	 * Active Directory Port number ; Defaults to 636.
	 */
	@ConfigurationSettingSpecification(displayName = "Active Directory Port setting",
									   description = "Active Directory Port number",
									   valueTypeCode = ConfigurationValueTypeCode.Long
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "636",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ACTIVE_DIRECTORY_PORT = "activeDirectoryPort";

	/**
	 * Search Base.
	 */
	@ConfigurationSettingSpecification(displayName = "Search Base setting",
									   description = "Search Base",
									   valueTypeCode = ConfigurationValueTypeCode.String
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SEARCH_BASE = "searchBase";

	/**
	 * Distinguished Name.
	 */
	@ConfigurationSettingSpecification(displayName = "Distinguished Name setting",
									   description = "Distinguished Name",
									   valueTypeCode = ConfigurationValueTypeCode.String
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String DISTINGUISHED_NAME = "distinguishedName";

	/**
	 * Password.
	 */
	@ConfigurationSettingSpecification(displayName = "Password setting",
									   description = "Password",
									   valueTypeCode = ConfigurationValueTypeCode.String
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String PASSWORD = "password";

	/**
	 * CA Certificate ID.
	 */
	@ConfigurationSettingSpecification(displayName = "CA Certificate ID setting",
									   description = "CA Certificate ID",
									   valueTypeCode = ConfigurationValueTypeCode.Long
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	public static final String CA_CERTIFICATE_ID = "caCertificateId";

	/**
	 * Password Policy.
	 */
	@ConfigurationSettingSpecification(displayName = "Password Policy setting",
									   description = "Password Policy",
									   valueTypeCode = ConfigurationValueTypeCode.Text
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String PASSWORD_POLICY = "passwordPolicy";

	/**
	 * Definition ID for record submitted for reset attempts.
	 */
	@ConfigurationSettingSpecification(displayName = "Item Definition Id setting",
									   description = "Item Definition Id for record submitted for reset attempts.",
									   valueTypeCode = ConfigurationValueTypeCode.Long
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	public static final String ITEM_DEFINITION_ID = "itemDefinitionId";

	/**
	 * Quick Template to apply for successful attempts
	 */
	@ConfigurationSettingSpecification(displayName = "Password reset successful template ID setting",
									   description = "The ID of a Quick Template to apply to Items submitted for successful Password Reset attemps.",
									   valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	public static final String PASSWORD_RESET_SUCCESSFUL_TEMPLATE_ID = "passwordResetSuccessfulTemplateId";

	/**
	 * Quick Template to apply for unsuccessful attempts.
	 */
	@ConfigurationSettingSpecification(displayName = "Password Reset Unsuccessful template ID setting",
									   description = "The ID of a Quick Template to apply to Items submitted for unsuccessful Password Reset attempts.",
									   valueTypeCode = ConfigurationValueTypeCode.Long
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	public static final String PASSWORD_RESET_UNSUCCESSFUL_TEMPLATE_ID = "passwordResetUnsuccessfulTemplateId";

	/**
	 * Quick Template to apply to Items submitted for successful Account Unlock attemps.
	 */
	@ConfigurationSettingSpecification(displayName = "Account Unlock Successful template ID setting",
									   description = "The ID of a Quick Template to apply to Items submitted for successful Account Unlock attemps.",
									   valueTypeCode = ConfigurationValueTypeCode.Long
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	public static final String ACCOUNT_UNLOCK_SUCCESSFUL_TEMPLATE_ID = "accountUnlockSuccessfulTemplateId";

	/**
	 * Quick Template to apply to Items submitted for unsuccessful Account Unlock attemps.
	 */
	@ConfigurationSettingSpecification(displayName = "Account Unlock Unsuccessful template ID setting",
									   description = "The ID of a Quick Template to apply to Items submitted for unsuccessful Account Unlock attemps.",
									   valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	public static final String ACCOUNT_UNLOCK_UNSUCCESSFUL_TEMPLATE_ID = "accountUnlockUnsuccessfulTemplateId";

	/**
	 * Password Reset Question Count. Defaults to 3.
	 */
	@ConfigurationSettingSpecification(displayName = "Password Reset Question Count",
									   description = "The number of security questions required to be answered during the password reset registration.",
									   valueTypeCode = ConfigurationValueTypeCode.Integer
									  )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Specifies the area and category for Password Reset")
	@ConfigurationDefaultValuesSpecification(values = "3",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String QUESTION_COUNT = "questionCount";

	/**
	 * Password Reset URL Validity Duration in minutes. Defaults to 30.
	 */
	@ConfigurationSettingSpecification(displayName = "Password Reset URL Validity Duration",
									   description = "The time interval in minutes after which the password reset URL will expire.",
									   valueTypeCode = ConfigurationValueTypeCode.Integer
									  )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_PASSWORD_RESET,
										displayName = "Password Reset",
										description = "Settings for internal (FootPrints) and external (Active Directory) password reset.")
	@ConfigurationDefaultValuesSpecification(values = "30",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String URL_VALIDITY_DURATION = "urlValidityDuration";
}
