/*
 * Declares the keys for one mapped field of an external mapping: the source field's name and GUID,
 * the target field's name, and a delimiter character. Each is a String setting in the business
 * area under BUSINESS_DEFINITION, all with the same category annotation text, so they are grouped
 * as one settings category. No key declares a default or allowed values, so nothing here limits
 * the delimiter to a single character.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Final, and has DefinitionVersionConfigurationSettings as its parent, as the mapping-level key
 * class does, so both carry whatever keys that parent declares.
 */
public final class ExternalMappingFieldConfigurationSettings extends DefinitionVersionConfigurationSettings
{
	/**
	 * System parameter key representing the setting which specifies source
	 * field name of external mapping.
	 */
	@ConfigurationSettingSpecification(displayName = "Source Field Name", valueTypeCode = ConfigurationValueTypeCode.String, description = "Source Field Name")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for external mapping", displayName = "External Mapping Setting")
	public static final String SOURCE_FIELD_NAME = "externalDataSourceFieldName";

	/**
	 * System parameter key representing the setting which specifies source
	 * field GUID of external mapping.
	 */
	@ConfigurationSettingSpecification(displayName = "Source Field GUID", valueTypeCode = ConfigurationValueTypeCode.String, description = "Source Field GUID")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for external mapping", displayName = "External Mapping Setting")
	public static final String SOURCE_FIELD_GUID = "externalDataSourceFieldGuid";

	/**
	 * System parameter key representing the setting which specifies target
	 * field name of external mapping.
	 */
	@ConfigurationSettingSpecification(displayName = "Target Field Name", valueTypeCode = ConfigurationValueTypeCode.String, description = "Target Field Name")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for external mapping", displayName = "External Mapping Setting")
	public static final String TARGET_FIELD_NAME = "externalDataTargetFieldName";

	/**
	 * System parameter key representing the setting which specifies the
	 * delimiter of external mapping.
	 */
	@ConfigurationSettingSpecification(displayName = "Mapped field delimiter character", valueTypeCode = ConfigurationValueTypeCode.String, description = "Mapped field delimiter character")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for external mapping", displayName = "External Mapping Setting")
	public static final String DELIMITER_CHARACTER = "externalDataDelimiterCharacter";

	/**
	 * The private constructor prevents instances. The keys are read through the class, for example
	 * ExternalMappingFieldConfigurationSettings.DELIMITER_CHARACTER.
	 */
	private ExternalMappingFieldConfigurationSettings()
	{
	}
}
