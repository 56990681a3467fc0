/*
 * Declares the external API settings as annotated string key constants: an on/off switch plus
 * protocol, server and port values. All of them sit in the BUSINESS area under the
 * BUSINESS_EXTERNAL_API category. Each key's annotations give a display name, description, value
 * type and default, and the boolean and protocol keys also list their allowed values. Unlike the
 * email settings classes, the category display name and description differ from key to key instead
 * of being repeated.
 */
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
 * Class to hold the key settings names and other various details such as display
 * name, type, allowed values and default values.
 */
public final class ExternalApiConfigurationSettings implements ConfigurationSettingsSpecification{

	/**
	 * Private, so the class is used only through its static constants.
	 */
	private ExternalApiConfigurationSettings () {}
	
	/**
	 * Boolean switch with allowed values "true" and "false" and the default "false".
	 */
	@ConfigurationSettingSpecification(displayName = "Enable External API",
			description = "Enable External API",
			valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_API, displayName = "Application External API", description = "Specifies the area and category for Application External API")
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"}, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = {"false"}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ENABLE_EXTERNAL_API = "enableExternalAPI";
	
	/**
	 * String limited to "http" or "https"; the default "http" is the first allowed value.
	 */
	@ConfigurationSettingSpecification(displayName = "Protocol URL generation",
			description = "Protocol URL generation",
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_API, displayName = "Protocol URL generation", description = "Specifies the protocol for URL will generating")
	@ConfigurationAllowedValuesSpecification(values = {"http", "https"}, descriptions = {})	
	@ConfigurationDefaultValuesSpecification(values = {"http"}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String PROTOCOL_URL_GENERATION = "protocolUrlGeneration";
	
	/**
	 * Free string with no allowed-values list and the default "localhost".
	 */
	@ConfigurationSettingSpecification(displayName = "Server URL generation",
			description = "Server URL generation",
			valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_API, displayName = "Server URL generation", description = "Specifies the server to generate Urls")
	@ConfigurationDefaultValuesSpecification(values = {"localhost"}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SERVER_URL_GENERATION = "serverUrlGeneration";
	
	/**
	 * Declared as Long rather than String, with its default written as the text "8080".
	 */
	@ConfigurationSettingSpecification(displayName = "Port URL generation",
			description = "Port URL generation",
			valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_API, displayName = "Port URL generation", description = "Specifies the port for URL will generating")
	@ConfigurationDefaultValuesSpecification(values = {"8080"}, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String PORT_URL_GENERATION = "portUrlGeneration";
}
