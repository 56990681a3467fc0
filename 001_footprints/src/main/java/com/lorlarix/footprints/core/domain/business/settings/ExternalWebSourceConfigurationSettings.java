package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Provides access to system parameters that are relevant to external web source
 * code.
 */
public class ExternalWebSourceConfigurationSettings extends DefinitionVersionConfigurationSettings {
	/**
	 * System parameter key representing name of external web source.
	 */
	@ConfigurationSettingSpecification(displayName = "External Web Source Name", description = "Name", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business External Web Source", description = "Specifies the area and category for Business External Web Source")
	public static final String EXTERNAL_WEB_SOURCE_NAME = "ExternalWebSourceName";
	/**
	 * System parameter key representing URL of external web source.
	 */
	@ConfigurationSettingSpecification(displayName = "External Web Source URL", description = "URL", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business External Web Source", description = "Specifies the area and category for Business External Web Source")
	public static final String EXTERNAL_WEB_SOURCE_URL = "ExternalWebSourceUrl";

}
