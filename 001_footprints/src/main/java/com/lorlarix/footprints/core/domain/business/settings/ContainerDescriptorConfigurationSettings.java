/*
 * Declares the setting keys for a container descriptor as public String constants, each tagged
 * with a setting specification (display name, description, value type) and a category
 * specification placing it in the CORE area and BUSINESS_DEFINITION category. Values are either
 * String or Boolean. Unlike the chat keys, none of these constants carries allowed-values or
 * default-values annotations. The key "view.runtime.usefulness.enabled" is the same string as
 * RUNTIME_USEFULNESS_ENABLED in ContainerTypeConfigurationSettings, so both constants name one
 * setting key. The private constructor keeps the class a pure holder of constants that is never
 * instantiated.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Keys of the Container Descriptor settings.
 *
 */
public final class ContainerDescriptorConfigurationSettings implements ConfigurationSettingsSpecification{
	
	// Hiding constructor
	private ContainerDescriptorConfigurationSettings() {}
	
	/**
	 * Annotation attributes must be compile-time constants, and a private static final String
	 * initialised with a literal qualifies, so all nine category annotations below can share this
	 * display name instead of repeating it. Editing it renames the category for every key in this
	 * class at once. Keys needing a different category name must use their own literal rather than
	 * change this value.
	 */
	private static final String CATEGORY_DISPLAY_NAME = "Container Descriptor";
	/**
	 * Shared in the same way as the display name above, this description is attached to each of
	 * the nine keys' category annotations. Keep it a plain literal or another constant expression,
	 * because a value computed at run time would no longer compile as an annotation attribute.
	 */
	private static final String CATEGORY_DESCRIPTION = "Specifies the area and category for Container Descriptor";
	
	
	/**
	 * Configuration for designer singular name of the view.
	 */
	@ConfigurationSettingSpecification(displayName = "Container Name", description = "Represents the name of container", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_DESIGN_DISPLAYNAME = "view.design.displayname";

	/**
	 * Configuration for designer plural name of the view.
	 */
	@ConfigurationSettingSpecification(displayName = "Plural form of Container Name ", description = "Represents plural form for name of container", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_DESIGN_DISPLAYNAME_PLURAL = "view.design.displayname.plural";


	/**
	 * Configuration for designer singular name of the view items.
	 */
	@ConfigurationSettingSpecification(displayName = "Item Name", description = "Represents the name of item", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_DESIGN_ITEM_DISPLAYNAME = "view.design.item.displayname";

	/**
	 * Configuration for designer tab bar name of the view.
	 */
	@ConfigurationSettingSpecification(displayName = "Name of Tab", description = "Represents the tab bar name", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_RUNTIME_MAINTABBAR_TITLE = "view.runtime.maintabbar.title";

	/**
	 * Configuration for tab bar closable option.
	 */
	@ConfigurationSettingSpecification(displayName = "Tab Bar closable", description = "Represents if a tab bar is closable", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_RUNTIME_MAINTABBAR_CLOSABLE = "view.runtime.maintabbar.closable";

	/**
	 * Configuration for tab bar on demand option.
	 */
	@ConfigurationSettingSpecification(displayName = "Tab Bar on Demand", description = "Represents if a tab bar is loaded by default", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_RUNTIME_MAINTABBAR_ONDEMAND = "view.runtime.maintabbar.onDemand";
	
	/**
	 * Configuration for workspace relationship enablement in definition mode.
	 */
	@ConfigurationSettingSpecification(displayName = "Workspace Relationship column", description = "Represents if the Workspace Relationship column is in definition mode", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_DESIGN_GENERAL_RELATIONSHIP_WORKSPACE_ENABLED = "view.design.general.relationship.workspace.enabled";
	
	/**
	 * Configuration for container type for specific descriptor. 
	 */
	@ConfigurationSettingSpecification(displayName = "Container Type", description = "Represents Container type for this descriptor", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String CONTAINER_TYPE = "containerType";
	
    
    /**
	 * Configuration for usefulness in runtime option.
	 */
	@ConfigurationSettingSpecification(displayName = "Usefulness support", description = "Defines if usefulness is enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_DEFINITION,
	displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String VIEW_RUNTIME_USEFULNESS_ENABLED = "view.runtime.usefulness.enabled";
    
}
