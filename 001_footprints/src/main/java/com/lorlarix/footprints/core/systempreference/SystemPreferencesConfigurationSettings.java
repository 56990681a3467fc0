/*
 * Declares the configuration setting keys for core system preferences as string constants, and
 * attaches metadata to each key through annotations. That metadata gives a display name, a value
 * type, the core system preferences category and a default value owned by a simple configurable
 * object. Default values are always written as strings, even for Boolean and Integer settings,
 * such as "true" for enableCookies and "20" for maxItemsNumber. Only enableCookies also limits its
 * allowed values, to "true" and "false". A constant's string value is the setting's key, and a key
 * can differ from its display name, as fpCommunityLinkLocation does.
 */
package com.lorlarix.footprints.core.systempreference;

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
 * List of Configuration Settings for System Preferences
 */
public final class SystemPreferencesConfigurationSettings implements ConfigurationSettingsSpecification {

	/**
	 * Private constructor: the final class only holds static keys, so it can never be instantiated
	 * or subclassed.
	 */
	private SystemPreferencesConfigurationSettings() {
		// Do nothing
	}

	// Enable Cookies
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "Enable Cookies", description = "", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = "")
	@ConfigurationDefaultValuesSpecification(values = "true", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ENABLE_COOKIES = "enableCookies";

	// Base Url
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "baseUrl", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String BASE_URL = "baseUrl";

	// Web Server Url
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "webServerUrl", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String WEB_SERVER_URL = "webServerUrl";

	// Scheduled Report Url: base URL of the links in scheduled report mails; empty means built from this host
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "scheduledReportUrl", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SCHEDULED_REPORT_URL = "scheduledReportUrl";

	// Admin Contact for Error Messages
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "adminContactForErrorMessages", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ADMIN_CONTACT_FOR_ERROR_MESSAGES = "adminContactForErrorMessages";

	// Currency Symbol
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "currencySymbol", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "$", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String CURRENCY_SYMBOL = "currencySymbol";

	// Currency Symbol Location
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "currencySymbolLocation", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "BEFORE", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String CURRENCY_SYMBOL_LOCATION = "currencySymbolLocation";

	// Maximum Attachment Size
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "maxAttachmentSize", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "10485760", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String MAX_ATTACHEMENT_SIZE = "maxAttachmentSize";

	// Maximum Attachment Directory Size
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "maxAttachmentDirSize", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "0", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String MAX_ATTACHEMENT_DIR_SIZE = "maxAttachmentDirSize";

	// Data Field Encryption Method
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "dataFieldEncryptionMethod", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "DES", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String DATA_FIELD_ENCRYPTION_METHOD = "dataFieldEncryptionMethod";

	// Footprints Community Link Location
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "FootPrints Community Link Location", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "HEADER", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String FP_COMMUNITY_LINK_LOCATION = "fpCommunityLinkLocation";

	// Date Format
	/**
	 * Configuration Setting Name
	 */	
	@ConfigurationSettingSpecification(displayName = "dateFormat", description = "", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "", description = "")
	@ConfigurationDefaultValuesSpecification(values = "yyyy/MM/dd", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String DATE_FORMAT= "dateFormat";

	// Maximum number of items to return in "Quick Search" and "Advanced Search" 
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "maxItemsNumber", description = "Max Items Number for Quick and Advanced Search", valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "Max Items Number", description = "Max Items Number for Quick Search and Advanced Search")
	@ConfigurationDefaultValuesSpecification(values = "20", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String MAX_ITEMS_NUMBER = "maxItemsNumber";

	// Maximum number of items to return in "Default Search"
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "maxItemsNumberDefaultSearch", description = "Max Items Number for Default Search", valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "Max Items Number for Default Search", description = "Max Items Number for Default Search")
	@ConfigurationDefaultValuesSpecification(values = "10", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String MAX_ITEMS_NUMBER_DEFAULT_SEARCH = "maxItemsNumberDefaultSearch";

	/**
	 * Configuration Setting: Maximum number of concurrent threads for processing time-based rules
	*/
	@ConfigurationSettingSpecification(displayName = "maxConcurrentTimeBasedRulesProcessors", description = "Max Number of concurrent threads of Time-Based Rules", valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "Max Number of concurrent threads of Time-Based Rules", description = "Max Number of concurrent threads of Time-Based Rules")
	@ConfigurationDefaultValuesSpecification(values = "10", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String MAX_CONCURRENT_TIMEBASED_RULES_PROCESSORS ="maxConcurrentTimeBasedRulesProcessors";
	
	// Whether client errors should be sent to the server
	/**
	 * Configuration Setting Name
	 */
	@ConfigurationSettingSpecification(displayName = "logClientErrors", description = "Whether client errors should be sent to the server", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "Whether client errors should be sent to the server", description = "Whether client errors should be sent to the server")
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String LOG_CLIENT_ERRORS = "logClientErrors";

	/**
	 * File extensions that should always be prohibited
	 */
	@ConfigurationSettingSpecification(displayName = "globalProhibitedFilenames", description = "Global prohibited filenames for upload", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES, displayName = "Global prohibited filenames for upload", description = "Global prohibited filenames for upload")
	@ConfigurationDefaultValuesSpecification(values = ".ade,.adp,.app,.application,.asp,.bas,.bat,.cer,.cgi,.chm,.cla,.class,.cmd,.cnt,.com,.cpl,.crt,.csh,.der,.exe,.fxp,.gadget,.grp,.hlp,.hpj,.hta,.htm,.html,.hxt,.inf,.ini,.ins,.isp,.its,.jar,.js,.jse,.ksh,.lnk,.mad,.maf,.mag,.mam,.maq,.mar,.mas,.mat,.mau,.mav,.maw,.mcf,.mda,.mdb,.mde,.mdt,.mdw,.mdz,.msc,.msh,.msh1,.msh1xml,.msh2,.msh2xml,.mshxml,.msi,.msp,.mst,.ocx,.ops,.osd,.pcd,.pif,.pl,.plg,.prf,.prg,.ps1,.ps1xml,.ps2,.ps2xml,.psc1,.psc2,.pst,.rar,.reg,.scf,.scr,.sct,.shb,.shs,.shtml,.stm,.svg,.swf,.tar,.tmp,.url,.vb,.vbe,.vbp,.vbs,.vsmacros,.vsw,.ws,.wsc,.wsf,.wsh,.xbap,.xnk,.zip", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String GLOBAL_PROHIBITED_FILENAMES = "globalProhibitedFilenames";
}
