/*
 * Adds two Boolean settings for item definition versions to the inherited definition-version
 * settings, each with a declared default for owner type DEFINITION.
 */
package com.lorlarix.footprints.core.domain.business.settings.commons;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * This class contains Option settings for ItemDefinitionVersion only
 *
 */
public class ItemLConfigurationSettings extends DefinitionVersionConfigurationSettings {
	
	/**
	 * This is the only setting in these classes with an allowed-values annotation, listing "true"
	 * and "false" with an empty descriptions array. Its default is "true" for owner type
	 * DEFINITION.
	 */
	@ConfigurationSettingSpecification(	displayName = "Modifiable by User",
										valueTypeCode = ConfigurationValueTypeCode.Boolean,
										description = "Indicates if an ItemDefinitionVersion is modifiable by user in GUI")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"},
						 					 descriptions = {/*none*/})
	@ConfigurationDefaultValuesSpecification(values = {"true" }, 
					 						 ownerType = ConfigurationOwnerType.DEFINITION)
	public static final String MODIFIABLE_BY_USER = "isModifiableByUser";
	
	/**
	 * Defaults to "false" for owner type DEFINITION. The setting's name is the longer string
	 * "itemDefinitionConnectedToExternalSource", not the constant's identifier.
	 */
	@ConfigurationSettingSpecification(	displayName = "Item Definition is connected to external source.",
										valueTypeCode = ConfigurationValueTypeCode.Boolean,
										description = "Defines if the item definition is connected to an external source. If so, the external DAO is used for all the runtime operations.")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	@ConfigurationDefaultValuesSpecification(values = {"false"},
											 ownerType = ConfigurationOwnerType.DEFINITION)
	public static final String CONNECTED_TO_EXTERNAL_SOURCE = "itemDefinitionConnectedToExternalSource";

}
