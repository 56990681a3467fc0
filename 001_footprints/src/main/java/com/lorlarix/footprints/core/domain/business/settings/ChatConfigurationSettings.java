package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Keys of the Chat settings.
 *
 */
public final class ChatConfigurationSettings implements ConfigurationSettingsSpecification{
	
	// Hiding constructor
	private ChatConfigurationSettings() {}
	
	
    /**
     * Configuration for enabling the chat service.
     */
    @ConfigurationSettingSpecification(displayName = "Enable Chat", description = "Enable Chat", valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_CHAT,
                                        displayName = "Chat Service", description = "Specifies the area and category for Chat Service")
    @ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String CHAT_ENABLED = "chatEnabled";
	
    
    /**
     * Configuration for showing customers only agents from workspaces they can access.
     */
    @ConfigurationSettingSpecification(displayName = "Show customers only agents from workspaces they can access", description = "Show customers only agents from workspaces they can access", valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_CHAT,
                                        displayName = "Chat Service", description = "Specifies the area and category for Chat Service")
    @ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SHOW_ONLY_AGENTS_FROM_WORKSPACE = "showOnlyAgentsFromWorkspace";
    

    
    /**
     * New chat request refresh interval
     */
    @ConfigurationSettingSpecification(displayName = "New chat request refresh interval", description = "New chat request refresh interval", valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_CHAT,
                                        displayName = "Application Email Incoming", description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(values = { "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" }, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = { "5" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String NEW_CHAT_REQUEST_REFRESH_INTERVAL = "newChatRequestRefreshInterval";
    
    
    /**
     * New messages refresh interval
     */
    @ConfigurationSettingSpecification(displayName = "New messages refresh interval", description = "New messages refresh interval", valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_CHAT,
                                        displayName = "Application Email Incoming", description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(values = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = { "1" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String NEW_MESSAGES_REFRESH_INTERVAL = "newMessagestRefreshInterval";
    
}
