/*
 * Declares the keys of the PIM syncing system settings as string constants. Annotations attach
 * metadata to each key: display name, description, value type code, and the business area with the
 * BUSINESS_ADMIN_PIM_SYNCING category; some keys also list allowed values and a default.
 * PimSystemConfigurationInfo names this class as its setting key class and passes these constants
 * to getValueOrDefaultValue, getValue and updateValue. The string values, not the field names, are
 * the keys used, so renaming a field only affects Java references, while changing a value changes
 * the key. The class is final with a private constructor and only holds constants.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class PimSystemConfigurationSettings extends DefinitionVersionConfigurationSettings {

	/**
	 * Boolean switch limited to the allowed values "true" and "false", with a default of "false".
	 * isEwsSyncEnabled unboxes the value it reads into a primitive boolean.
	 */
	@ConfigurationSettingSpecification(displayName = "Exchange Sync Enabled setting", description = "Exchange Sync Enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Bussines Personal Integration Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String EWS_SYNC_ENABLED = "isEwsSyncEnabled";
	
	/**
	 * A String setting that declares neither allowed values nor a default, unlike the two Boolean
	 * switches.
	 */
	@ConfigurationSettingSpecification(displayName = "Web Service URL setting", description = "Web Service URL", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Bussines Personal Integration Manager Syncing")
	public static final String EWS_URL = "ewsUrl";
	
	@ConfigurationSettingSpecification(displayName = "Domain setting", description = "Domain", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String DOMAIN = "domain";
	
	/**
	 * This key value starts with an upper-case letter, unlike the others. Lookups must use it
	 * exactly as written, which they do through this constant.
	 */
	@ConfigurationSettingSpecification(displayName = "User Name setting", description = "Impersonated user name", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String IMPERSONATED_USER_NAME = "ImpersonatedUserName";
	
	/**
	 * The field PASSWORD maps to the key "ewsPassword". The value held under it is the text
	 * written by PimSystemConfigurationInfo.setPassword, which is encrypted unless it is null or
	 * blank, even though the type code is plain String.
	 */
	@ConfigurationSettingSpecification(displayName = "Password setting", description = "Password", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String PASSWORD = "ewsPassword";
	
	/**
	 * Integer type code with a default of "5", given as a string like every default in this class.
	 * getJobFrequency reads it as an Integer.
	 */
	@ConfigurationSettingSpecification(displayName = "Job Frequency setting", description = "Job Frequency", valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	@ConfigurationDefaultValuesSpecification(values = "5", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String JOB_FREQUENCY = "ewsJobFrequency";
	
	/**
	 * Declared the same way as EWS_SYNC_ENABLED: Boolean, limited to "true" and "false", with a
	 * default of "false". isOffice365Sync also unboxes it into a primitive boolean.
	 */
	@ConfigurationSettingSpecification(displayName = "Office 365 Sync Enabled setting", description = "Office 365 Sync Enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Bussines Personal Integration Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String OFFICE_365_SYNC = "office365Sync";
	
	/**
	 * None of the four OAuth keys from here on declares a default. ENABLE_OAUTH is Boolean but,
	 * unlike the two sync switches, lists no allowed values.
	 */
	@ConfigurationSettingSpecification(displayName = "OAuth Enabled setting", description = "Sign in with an OAuth access token", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String ENABLE_OAUTH = "enableOAuth";
	
	/**
	 * Read by getClientId through getValue. PimSystemConfigurationInfo defines no setter for this
	 * key or for the two that follow.
	 */
	@ConfigurationSettingSpecification(displayName = "OAuth Client ID setting", description = "OAuth client (application) ID", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String CLIENT_ID = "clientId";
	
	@ConfigurationSettingSpecification(displayName = "OAuth Client Secret setting", description = "OAuth client secret", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String CLIENT_SECRET = "clientSecret";
	
	@ConfigurationSettingSpecification(displayName = "OAuth Tenant ID setting", description = "OAuth directory (tenant) ID", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_ADMIN_PIM_SYNCING, displayName = "Business Personal Integration Manager Syncing", description = "Specifies the area and category for Business Personal Integration Manager Syncing")
	public static final String TENANT_ID = "tenantId";
	
	/**
	 * The private constructor keeps this constant holder from being instantiated.
	 */
	private PimSystemConfigurationSettings() {
	}

}
