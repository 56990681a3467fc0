package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.ContainerLConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Container Configuration Settings
 *
 */
public final class ContainerConfigurationSettings extends ContainerLConfigurationSettings {
	
	//Hide constructor
    private ContainerConfigurationSettings() {
    }	
	
	
	/**
	 * Set of file extensions prohibited for being added with item attachments.
	 */
	@ConfigurationSettingSpecification(displayName = "Prohibited attachment file extensions", valueTypeCode = ConfigurationValueTypeCode.String, description = "Prohibited attachment file extensions")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "DefinitionVersion Settings", description = "Category of the Settings for Definition Version")
	public static final String PROHIBITED_FILE_EXTENSIONS = "prohibitedFileExtensions";

	
	/**
	 * Configuration for enabling/disabling usefulness to the user.
	 */
	@ConfigurationSettingSpecification(displayName = "Usefulness support capability", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Supports usefulness")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "DefinitionVersion Settings", description = "Category of the Settings for Definition Version")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {"Enabled", "Disabled"} )
	public static final String SUPPORTS_CAPABILITY_USEFULNESS = "supportsCapabilityUsefulness";	
	
	
	
	/**
	 * Container schema name
	 */
	@ConfigurationSettingSpecification(displayName = "Container Schema Name", valueTypeCode = ConfigurationValueTypeCode.String, description = "Defines the schema name used for all dependent Items")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "DefinitionVersion Settings", description = "Category of the Settings for Definition Version")
	public static final String CONTAINER_SCHAME_NAME = "containerSchemaName";	

	 /**
     * Configuration for the time to live for an attachment
     */   
	@ConfigurationDefaultValuesSpecification(values = {"86400000"}, ownerType = ConfigurationOwnerType.DEFINITION)
    @ConfigurationSettingSpecification(displayName = "Expiration time in milliseconds for temporal attachment.", 
        valueTypeCode = ConfigurationValueTypeCode.Long,
        description = "Expiration time in milliseconds for temporal attachment.")
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, 
        category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
        displayName = "DefinitionVersion Settings", 
        description = "Category of the Settings for Definition Version")       
    public static final String TEMPORAL_ATTACHMENT_TIME_TO_LIVE = "TemporalAttachmentTimeToLive";	

}
