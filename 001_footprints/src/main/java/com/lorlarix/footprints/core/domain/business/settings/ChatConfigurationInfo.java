package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Configuration info for the Chat settings.
 */
public class ChatConfigurationInfo extends ConfigurationInfo {
    /**
     * Keep this value fixed. Java serialization compares it when reading, so changing it makes
     * instances serialized under the old value fail to deserialize.
     */
    private  static final long serialVersionUID = -3905121111810422314L;


	@Override
	public ConfigurationCategoryType getCategory() {
		// Matches the category declared on every key of ChatConfigurationSettings, so change both
		// together.
		return ConfigurationCategoryType.BUSINESS_CHAT;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigurationAreaType getArea() {
		// Matches the area declared on every key of ChatConfigurationSettings.
		return ConfigurationAreaType.BUSINESS;
	}

	/** {@inheritDoc} */
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		// Names the key class. The allowed-values lookups below also pass this class explicitly.
		return ChatConfigurationSettings.class;
	}

	/** {@inheritDoc} */
	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.CHAT_CONFIGURATION;
	}


	/**
     * Retrieves the global setting {@value ChatConfigurationSettings#NEW_CHAT_REQUEST_REFRESH_INTERVAL}
     *
     * @return the currently configured refresh interval for new chat requests, or the default value defined
     * in {@linkplain ChatConfigurationSettings#NEW_CHAT_REQUEST_REFRESH_INTERVAL},
     * if the property is not defined.
     */
	public Long getNewChatRequestRefreshInterval(){
		// Declared default is 5 and allowed values run from 5 through 15. The cast relies on
		// Long.class being the requested type.
		return getValueOrDefaultValue(ChatConfigurationSettings.NEW_CHAT_REQUEST_REFRESH_INTERVAL, Long.class);
	}

	/**
     * Updates the global setting {@value ChatConfigurationSettings#NEW_CHAT_REQUEST_REFRESH_INTERVAL}.
     * @param value The new refresh interval for new chat requests.
     */
	public void setNewChatRequestRefreshInterval(Long value){
		updateValue(ChatConfigurationSettings.NEW_CHAT_REQUEST_REFRESH_INTERVAL, value);
	}


	/**
     * Retrieves the allowed values defined for configuring the setting {@value ChatConfigurationSettings#NEW_CHAT_REQUEST_REFRESH_INTERVAL}.
     * @return list of the allowed refresh intervals.
     */
	@SuppressWarnings("unchecked")
	public List<Long> getNewChatRequestRefreshIntervalAllowedValues(){
		List<Long> returnValue = new ArrayList<Long>();
		// The list follows this set's iteration order, which is not numeric order unless the set
		// itself keeps one. An empty set gives an empty list.
		Set<ConfigurationAllowedValue> allowedValues = getAllowedValues(ChatConfigurationSettings.NEW_CHAT_REQUEST_REFRESH_INTERVAL, ChatConfigurationSettings.class);
		for(ConfigurationAllowedValue allowedvalue :allowedValues){
			returnValue.add(allowedvalue.getLongValue());
		}
		return returnValue;
	}
	
	
	
	
	/**
     * Retrieves the global setting {@value ChatConfigurationSettings#NEW_MESSAGES_REFRESH_INTERVAL}
     *
     * @return the currently configured refresh interval for new messages in an active chat room, or the default value defined
     * in {@linkplain ChatConfigurationSettings#NEW_MESSAGES_REFRESH_INTERVAL},
     * if the property is not defined.
     */
	public Long getNewMessagesRequestRefreshInterval(){
		// Declared default is 1 and allowed values run from 1 through 10.
		return getValueOrDefaultValue(ChatConfigurationSettings.NEW_MESSAGES_REFRESH_INTERVAL, Long.class);
	}

	/**
     * Updates the global setting {@value ChatConfigurationSettings#NEW_MESSAGES_REFRESH_INTERVAL}.
     * @param value The new refresh interval for new messages.
     */
	public void setNewMessagesRequestRefreshInterval(Long value){
		updateValue(ChatConfigurationSettings.NEW_MESSAGES_REFRESH_INTERVAL, value);
	}


	/**
     * Retrieves the allowed values defined for configuring the setting {@value ChatConfigurationSettings#NEW_MESSAGES_REFRESH_INTERVAL}.
     * @return list of the allowed refresh intervals.
     */
	public List<Long> getNewMessagesRequestRefreshIntervalAllowedValues(){
		List<Long> returnValue = new ArrayList<Long>();
		// Converts the allowed values the same way as the new chat request interval does, so the
		// order again follows the set's iteration.
		Set<ConfigurationAllowedValue> allowedValues = getAllowedValues(ChatConfigurationSettings.NEW_MESSAGES_REFRESH_INTERVAL, ChatConfigurationSettings.class);
		for(ConfigurationAllowedValue allowedvalue :allowedValues){
			returnValue.add(allowedvalue.getLongValue());
		}
		return returnValue;
	}
	
	
	

	/**
     * Retrieves the global setting {@value ChatConfigurationSettings#CHAT_ENABLED}
     *
     * @return the configured enabling status, or its default value.
     */
	public Boolean isChatEnabled(){
		// Declared default is false, so chat stays off until a value is stored.
		return getValueOrDefaultValue(ChatConfigurationSettings.CHAT_ENABLED, Boolean.class);
	}

	/**
     * Updates the global setting {@value ChatConfigurationSettings#CHAT_ENABLED}.
     * @param value The new enabling status.
     */
	public void setChatEnabled(Boolean value){
		updateValue(ChatConfigurationSettings.CHAT_ENABLED, value);
	}
	
	
	/**
     * Retrieves the global setting {@value ChatConfigurationSettings#SHOW_ONLY_AGENTS_FROM_WORKSPACE}
     *
     * @return the configured enabling status, or its default value.
     */
	public Boolean showOnlyAgentsFromWorkspace(){
		// Declared default is false.
		return getValueOrDefaultValue(ChatConfigurationSettings.SHOW_ONLY_AGENTS_FROM_WORKSPACE, Boolean.class);
	}

	/**
     * Updates the global setting {@value ChatConfigurationSettings#SHOW_ONLY_AGENTS_FROM_WORKSPACE}.
     * @param value The new enabling status.
     */
	public void setShowOnlyAgentsFromWorkspace(Boolean value){
		updateValue(ChatConfigurationSettings.SHOW_ONLY_AGENTS_FROM_WORKSPACE, value);
	}
	
	/**
	 * Main Constructor, owned by the tenant partition.
	 */
	public ChatConfigurationInfo() {
		// Set in the constructor so every instance is tenant-owned before any value is read or
		// written.
		setOwnerId( OwnerId.TENANT_PARTITION.getId() );
	}	
	
}
