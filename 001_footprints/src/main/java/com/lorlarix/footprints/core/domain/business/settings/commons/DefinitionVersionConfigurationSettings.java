/*
 * Defines the base settings that all three settings classes in this document inherit, and records
 * the runtime class name of each instance. Each constant is a setting name, and its annotations
 * give its display name, value type code, description and BUSINESS_DEFINITION category.
 */
package com.lorlarix.footprints.core.domain.business.settings.commons;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.core.systemconfiguration.KeyMappedConfigurationSetting;

/**
 * This class contains Option settings for DefinitionVersion only.
 *
 */
public class DefinitionVersionConfigurationSettings implements ConfigurationSettingsSpecification {
	
	@ConfigurationSettingSpecification(	displayName = "External Name Setting",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "External Name for DefinitionVersion")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String EXTERNAL_NAME = "externalName";
	
	/**
	 * This is the only setting in these classes marked with KeyMappedConfigurationSetting. Apart
	 * from that marker, it is declared in the same way as EXTERNAL_NAME.
	 */
	@KeyMappedConfigurationSetting
	@ConfigurationSettingSpecification(	displayName = "External Name Plural Setting",
										valueTypeCode = ConfigurationValueTypeCode.String,
										description = "Plural form of the External Name")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String EXTERNAL_NAME_PLURAL = "externalNamePlural";

	/**
	 * Typed Text rather than String, like RULE_OPERATION_ARGUMENT in the rule settings.
	 */
	@ConfigurationSettingSpecification(	displayName = "Description Setting",
										valueTypeCode = ConfigurationValueTypeCode.Text,
										description = "Description for DefinitionVersion only")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										description = "Category of the Settings for Definition Version",
										displayName = "DefinitionVersion Settings")
	public static final String DESCRIPTION = "description";

	/**
	 * Its category annotation has a different description from the other settings in this
	 * category, while sharing their area, category and display name.
	 */
	@ConfigurationSettingSpecification(displayName = "Publishing GUID",
									   description = "Unique GUID for ACTIVE ItemDefinitionVersion that regenerated on each publishing.",
									   valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_DEFINITION,
										displayName = "DefinitionVersion Settings",
										description = "Specifies the published GUID for the definition version")
	public static final String PUBLISHING_GUID = "publishingGuid";
	
	/**
	 * Assigned once in the constructor and never reassigned in this class, so it stays fixed for
	 * the object's lifetime.
	 */
	private String _className;
	public String getClassName() {
		return _className;
	}
	
	/*
	 * Public constructor
	 */
	public DefinitionVersionConfigurationSettings() {
		// getClass() returns the runtime class, so a subclass instance records its own simple
		// name: new ItemLConfigurationSettings() stores "ItemLConfigurationSettings", not this
		// class's name.
		_className = this.getClass().getSimpleName();
	}

}
