/*
 * Declares the customer signup setting keys as string constants, each annotated with the metadata
 * the configuration framework reads: display name, description, value type, area and category.
 * Only the two Boolean settings also carry allowed values and a default of "false".
 * CustomerSignupConfigurationInfo imports these constants statically and passes their string
 * values as keys, so the string, not the constant name, identifies a stored setting. The class
 * holds only constants and cannot be instantiated.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import static com.lorlarix.footprints.core.domain.core.ConfigurationAreaType.BUSINESS;
import static com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType.BUSINESS_CUSTOMER_SIGNUP;
import static com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT;

import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public final class CustomerSignupConfigurationSettings implements
ConfigurationSettingsSpecification {
	
	/**
	 * Private and empty, so no instance is ever created; the keys are used only as static
	 * constants.
	 */
	private CustomerSignupConfigurationSettings() {
		
	}
	
	/**
	 * Signup stays off by default: only "true" and "false" are allowed, and the default of "false"
	 * is declared for owners of type SIMPLE_CONFIGURABLE_OBJECT.
	 */
	@ConfigurationSettingSpecification(
			displayName = "Is Customer Signup Enabled setting",
			description = "Is Customer Signup Enabled",
			valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = BUSINESS,
			category = BUSINESS_CUSTOMER_SIGNUP,
			displayName = "Customer Signup",
			description = "Specifies the area and category for Customer Signup")
	@ConfigurationAllowedValuesSpecification(values = {
			"true",
			"false" },  descriptions={}
			)
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = SIMPLE_CONFIGURABLE_OBJECT)
	public static final String IS_CUSTOMER_SIGNUP_ENABLED = "isCustomerSignupEnabled";

	/**
	 * The Long type matches the Long.class read in getSystemRoleId; no allowed values or default
	 * are declared for this key.
	 */
	@ConfigurationSettingSpecification(displayName = "Customer Signup System Role setting", description = "Customer Signup System Role ", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String SYSTEM_ROLE = "customerSignupSystemRole";

	/**
	 * Same shape as the system role key, and read as Long by getContactDefinitionId.
	 */
	@ConfigurationSettingSpecification(displayName = "Customer Signup Contact Definition Id setting", description = "Customer Signup Contact Definition Id", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String CONTACT_DEFINITION_ID = "customerSignupContactDefinitionId";
	
	/**
	 * Declared like the signup flag, with only "true" and "false" allowed and a default of
	 * "false", so contact enforcement is off until it is set.
	 */
	@ConfigurationSettingSpecification(displayName = "Enforce Contact to Exist setting", description = "Enforce Contact to Exist", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = { })
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ENFORCE_CONTACT_TO_EXIST = "customerSignupEnforceContactToExist";
	
	/**
	 * Language, date format and time zone are plain String settings with no allowed values, so
	 * these annotations put no limit on the text stored.
	 */
	@ConfigurationSettingSpecification(displayName = "Language setting", description = "Language", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String LANGUAGE = "customerSignupLanguage";
	
	@ConfigurationSettingSpecification(displayName = "Date Format setting", description = "Date Format", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String DATE_FORMAT = "customerSignupDateFormat";
	
	@ConfigurationSettingSpecification(displayName = "Time Zone setting", description = "Time Zone", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String TIME_ZONE = "customerSignupTimeZone";
	
	/**
	 * Typed Text rather than Long because the info class stores the role IDs as one comma-joined
	 * string and parses them itself.
	 */
	@ConfigurationSettingSpecification(displayName = "Workspace Role IDs setting", description = "Workspace Role IDs", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String WORKSPACE_ROLE_IDS = "customerSignupWorkspaceRoleIds";

	/**
	 * Also a comma-joined Text value; the info class splits it into GUID strings without parsing
	 * them.
	 */
	@ConfigurationSettingSpecification(displayName = "Contact Field Definition Guids setting", description = "Contact Field Definition Guids", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = BUSINESS, category = BUSINESS_CUSTOMER_SIGNUP, displayName = "Customer Signup", description = "Specifies the area and category for Customer Signup")
	public static final String CONTACT_FIELD_DEFINITION_GUIDS = "customerSignupContactFieldDefinitionGuids";
}
