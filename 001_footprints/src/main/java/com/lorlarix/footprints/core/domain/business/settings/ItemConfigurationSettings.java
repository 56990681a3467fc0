/*
 * Declares the setting keys that item definition versions can carry. Each key is a public string
 * constant whose annotations describe it to the system configuration: display name, value type,
 * area and category, and for some keys allowed and default values. Code reads and writes a setting
 * by passing the constant's string as the key, so the string and not the field name is what stored
 * values are matched on. The class is final and cannot be instantiated; it only adds constants to
 * those inherited from ItemLConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.ItemLConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Because the constants are static, a constant declared here with the same name as one in
 * ItemLConfigurationSettings would hide the inherited one when referenced through this class.
 */
public final class ItemConfigurationSettings extends ItemLConfigurationSettings {
    
	/**
	 * A free String setting: this declaration gives no allowed values and no default.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Contact Primary Field Name", 
            valueTypeCode = ConfigurationValueTypeCode.String, 
            description = "Contact Primary Field Name for Item Definition Version only"
    )
	@ConfigurationCategorySpecification(
    		area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"    
    )
    public static final String CONTACT_PRIMARY_FIELD_NAME = "contactPrimaryFieldName";

	/**
	 * The two arrays line up position by position, with "true" beside "Enabled" and "false" beside
	 * "Disabled", so reordering one array without the other mislabels the choices. No default is
	 * declared for this key.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Usefulness capability", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean, 
            description = "Usefulness capability"
    )
	@ConfigurationCategorySpecification(
    		area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"    
    )
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"}, descriptions = {"Enabled", "Disabled"})
    public static final String CAPABILITY_USEFULNESS_ENABLED = "capabilityUsefulnessEnabled";
    
    /**
     * The key string "replyToAddress" is the same as ItemNotificationSettings.REPLY_TO_ADDRESS.
     * Here, though, it is filed under BUSINESS_DEFINITION with the display name Business
     * Notification, while the notification settings file it under BUSINESS_NOTIFICATION.
     */
    @ConfigurationSettingSpecification( 
            displayName = "Reply-to Address", 
            description = "Reply-to Address", 
            valueTypeCode = ConfigurationValueTypeCode.String
    ) 
    @ConfigurationCategorySpecification( 
            area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            displayName = "Business Notification", 
            description = "Specifies the area and category for Business Notification") 
	public static final String NOTIFICATION_REPLY_TO_ADDRESS = "replyToAddress";
    
    /**
     * This key also shares its string, "displayInFromField", with
     * ItemNotificationSettings.DISPLAY_IN_FROM_FIELD. The escaped quotes put the word From in
     * quotation marks in the displayed name.
     */
    @ConfigurationSettingSpecification( 
            displayName = "Display in \"From\" Field", 
            description = "Display in \"From\" Field", 
            valueTypeCode = ConfigurationValueTypeCode.String
    )
    @ConfigurationCategorySpecification( 
            area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            displayName = "Business Notification", 
            description = "Specifies the area and category for Business Notification"
    ) 
	public static final String NOTIFICATION_DISPLAY_IN_FROM_FIELD = "displayInFromField";
	
	/**
	 * Holds one schema name that, by its description, applies to all dependent items. It is a free
	 * string with no allowed values or default declared.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Item Schema Name", 
            valueTypeCode = ConfigurationValueTypeCode.String, 
            description = "Defines the schema name used for all dependent Items"
    )
	@ConfigurationCategorySpecification(
    		area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"    
    )
	public static final String ITEM_SCHAME_NAME = "itemSchemaName";
	
	/**
	 * Boolean values are written as the strings "true" and "false", and the default "false" is
	 * declared for owners of type DEFINITION. The stored key is "isChildDependent", which differs
	 * from the constant's name, so lookups must go through the constant.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Child Dependent", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean, 
            description = "Indicates if an ItemDefinitionVersion is dependent from another"
    )
	@ConfigurationCategorySpecification(
    		area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"    
    )
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"}, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.DEFINITION)
	public static final String CHILD_DEPENDENT = "isChildDependent";
	
	/**
	 * Border color in Impact Analysis, stored as a name string. No allowed values limit it, so any
	 * text passes this declaration.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Item Color", 
            description = "Defines color of border in Impact Analysis", 
            valueTypeCode = ConfigurationValueTypeCode.String
    ) 
    @ConfigurationCategorySpecification( 
            area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            displayName = "DefinitionVersion Settings", 
            description = "Category of the Settings for Definition Version") 
	public static final String COLOR = "colorName";
	
	/**
	 * Restricted to "true" or "false" with empty descriptions. Unlike the lock and child-dependent
	 * settings, it declares no default.
	 */
	@ConfigurationSettingSpecification( 
	            displayName = "Quick template field enabled", 
	            valueTypeCode = ConfigurationValueTypeCode.Boolean, 
	            description = "Indicates if an ItemDefinitionVersion can use quick template fields."
	)
	@ConfigurationCategorySpecification(
	    		area = ConfigurationAreaType.BUSINESS, 
	            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
	            description = "Category of the Settings for Definition Version",
	            displayName = "DefinitionVersion Settings"    
	)
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"}, descriptions = {})
	public static final String QUICK_TEMPLATE_FIELD_ENABLED = "isQuickTemplateFieldEnabled";
	
	/**
	 * This is the only setting in this class whose declared default is "true", again for
	 * DEFINITION owners.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Locking is enabled", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean, 
            description = "Indicates if the lock feature is enabled for the dynamic items of the current item type."
	)
	@ConfigurationCategorySpecification(
    		area = ConfigurationAreaType.BUSINESS, 
            category = ConfigurationCategoryType.BUSINESS_DEFINITION, 
            description = "Category of the Settings for Definition Version",
            displayName = "DefinitionVersion Settings"    
	)
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"}, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "true" },ownerType = ConfigurationOwnerType.DEFINITION)
	public static final String IS_LOCK_ENABLED = "isLockEnabled";
	
	/**
	 * Private constructor: the class exists only for its constants and cannot be created from
	 * outside.
	 */
	private ItemConfigurationSettings() { }
	
}
