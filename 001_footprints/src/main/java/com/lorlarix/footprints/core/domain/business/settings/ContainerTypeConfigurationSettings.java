package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Container Type Configuration Settings
 */
public final class ContainerTypeConfigurationSettings extends DefinitionVersionConfigurationSettings {
	
	// Hiding constructor
	private ContainerTypeConfigurationSettings() {}
	
	
	/**
	 * Configuration for Workflow enablement.
	 */
	@ConfigurationSettingSpecification(displayName = "Is Workflow Enabled Setting", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Is Workflow Enabled For a Container Type")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Is Workflow Enabled", description = "Category of the Settings for Container Archetype ")	
	public static final String WORKFLOW_ENABLED = "view.design.workflow.enabled";	

	/**
	 * Configuration for Address Book relationship option.
	 */
	@ConfigurationSettingSpecification(displayName = "Address Book relationship support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if an Address Book relationship is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String RELATIONSHIP_ADDRESSBOOK_ENABLED = "view.design.relationship.addressbook.enabled";
	
	/**
	 * Configuration for Workspace relationship option.
	 */
	@ConfigurationSettingSpecification(displayName = "Defines if a Workspace relationship is enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if a Workspace relationship is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String RELATIONSHIP_WORKSPACE_ENABLED = "view.design.relationship.workspace.enabled";
	
	/**
	 * Configuration for Business rules option.
	 */
	@ConfigurationSettingSpecification(displayName = "Business Rule support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if business rules are enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String RULES_ENABLED = "view.design.rule.enabled";
	
	/**
	 * Configuration for External Source option.
	 */
	@ConfigurationSettingSpecification(displayName = "External Source Support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if external source is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String EXTERNAL_SOURCE_ENABLED = "view.design.externalsource.enabled";
	
	/**
	 * Configuration for External Web Source option.
	 */
	@ConfigurationSettingSpecification(displayName = "External Web Source Support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if external web source is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String EXTERNAL_WEB_SOURCE_ENABLED = "view.design.externalwebsource.enabled";
	
	/**
	 * Configuration for Category Tree option.
	 */
	@ConfigurationSettingSpecification(displayName = "Category Tree support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if category tree is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String CATEGORY_TREE_ENABLED = "view.design.categorytree.enabled";
	
	/**
	 * Configuration for Usefulness option.
	 */
	@ConfigurationSettingSpecification(displayName = "Usefulness support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if usefulness is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String RUNTIME_USEFULNESS_ENABLED = "view.runtime.usefulness.enabled";
	
	/**
	 * Configuration for container type singular term
	 */
	@ConfigurationSettingSpecification(displayName = "Container Type Singular Term", description = "Defines a singular term for the container type", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String SINGULAR_TERM = "singularTerm";
	
	/**
	 * Configuration for container type plural term
	 */
	@ConfigurationSettingSpecification(displayName = "Container Type Plural Term", description = "Defines a plural term for the container type", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String PLURAL_TERM = "pluralTerm";
	
	
	/**
	 * Configuration for item type singular term.
	 */
	@ConfigurationSettingSpecification(displayName = "Default Container Item Type (Singular Term)", description = "Defines a default singular term for the container item type.", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String DEFAULT_ITEM_SINGULAR_TERM = "defaultItemSingularName";	
	
	/**
	 * Configuration for Asset Core Integration option.
	 */
	@ConfigurationSettingSpecification(displayName = "Asset Core Integration support", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines if Asset Core integration support is enabled")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = "Definition Version settings", description = "Category of the Settings for Definition Version")
	public static final String ASSET_CORE_INTEGRATION_SUPPORTED = "view.design.assetcoreintegration.enabled";
	
}
