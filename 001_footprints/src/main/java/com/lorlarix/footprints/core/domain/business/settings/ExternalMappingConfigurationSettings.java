/*
 * Declares the keys that describe an external mapping as a whole: its name, its type, a Boolean
 * flag named IS_MICROSOFT_CRM, and a Boolean saying whether the header is disabled. All four sit
 * in the business area under BUSINESS_DEFINITION. The per-field details of a mapping are declared
 * separately in ExternalMappingFieldConfigurationSettings. Name and type are String values, and
 * none of these keys declares a default or allowed values.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Final with no declared constructor, so unlike the other key classes here it keeps the implicit
 * public constructor. All of its members are static key constants.
 */
public final class ExternalMappingConfigurationSettings extends DefinitionVersionConfigurationSettings
{
	/**
	 * System parameter key representing the setting which specifies mapping
	 * name.
	 */
	@ConfigurationSettingSpecification(displayName = "Mapping Name", valueTypeCode = ConfigurationValueTypeCode.String, description = "Mapping Name")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Mapping name for external mapping", displayName = "External Mapping Name")
	public static final String MAPPING_NAME = "externalMappingName";

	/**
	 * System parameter key representing the setting which specifies the
	 * mapping type.
	 */
	@ConfigurationSettingSpecification(displayName = "Mapping Type", valueTypeCode = ConfigurationValueTypeCode.String, description = "Mapping Type")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Mapping type for external mapping", displayName = "External Mapping Type")
	public static final String MAPPING_TYPE = "externalMappingType";

	/**
	 * Its key string is distinct from the database source's flag with the same constant name, and
	 * unlike that flag it declares no default value.
	 */
	@ConfigurationSettingSpecification(displayName = "Is Microsoft CRM", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Is Microsoft CRM")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for external mapping", displayName = "External Mapping Setting")
	public static final String IS_MICROSOFT_CRM = "isMicrosoftCrmExternalMapping";

	/**
	 * System parameter key representing the setting which specifies if the
	 * mapping has header disabled.
	 */
	@ConfigurationSettingSpecification(displayName = "Mapping is header disabled", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Mapping is header disabled.")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Mapping type for external mapping", displayName = "External Mapping Type")
	public static final String MAPPING_IS_HEADER_DISABLED = "externalMappingIsHeaderDisabled";
}
