/*
 * Adds one Boolean key, which says whether time tracking is enabled, to the definition-version
 * keys inherited from DefinitionVersionConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class ItemTypeConfigurationSettings extends DefinitionVersionConfigurationSettings {
    
    /**
     * The key is the dotted string "view.design.timetracking.enabled", unlike the camel-case keys
     * elsewhere. It declares no allowed or default values, so its Boolean type comes only from
     * valueTypeCode.
     */
    @ConfigurationSettingSpecification( 
            displayName = "Time Tracking Support", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean, 
            description = "Defines if time tracking is enabled" )
    @ConfigurationCategorySpecification( 
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "Definition Version settings",
            description = "Category of the Settings for Definition Version" )
    public static final String TIME_TRACKING_ENABLED = "view.design.timetracking.enabled";
	
	/**
	 * Private constructor: the class is a holder of constants only.
	 */
	private ItemTypeConfigurationSettings() { }
	
}
