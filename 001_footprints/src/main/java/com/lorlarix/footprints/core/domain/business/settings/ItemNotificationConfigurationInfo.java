package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Configuration info for item notifications
 */
public class ItemNotificationConfigurationInfo extends ConfigurationInfo {

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 8180177423341544854L;

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        // Keys are taken from ItemNotificationSettings under BUSINESS_NOTIFICATION. The same key
        // strings declared in ItemConfigurationSettings belong to BUSINESS_DEFINITION instead.
        return ItemNotificationSettings.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_NOTIFICATION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.ITEM_NOTIFICATION_CONFIGURATION;
    }
    
    /**
     * Retrieves the reply-to address for business notifications
     * @return reply-to address value
     */
    public String getReplyToAddress() {
    	// No default is declared for this key in ItemNotificationSettings.
    	return getValueOrDefaultValue(ItemNotificationSettings.REPLY_TO_ADDRESS, String.class);
    }
    
    /**
     * Updates the reply-to address for business notifications
     * @param replyToAddress reply-to address value
     */
    public void setReplyToAddress(String replyToAddress) {
        updateValue(ItemNotificationSettings.REPLY_TO_ADDRESS, replyToAddress);
    }
    
    /**
     * Retrieves configuration display in from field for business notification
     * @return display in from field value
     */
    public String getDisplayInFromField() {
    	 return getValueOrDefaultValue(ItemNotificationSettings.DISPLAY_IN_FROM_FIELD, String.class);    		
    }
    
    /**
     * Updates configuration display in from field for business notification
     * @param displayInFromField display in from field value
     */
    public void setDisplayInFromField(String displayInFromField) {
    	updateValue(ItemNotificationSettings.DISPLAY_IN_FROM_FIELD, displayInFromField);    		
    }
    
    /**
     * Constructor with parameter
     * @param ownerId owner id
     */
    public ItemNotificationConfigurationInfo(Long ownerId) {
        // The owner id is set through the inherited setter; no other state is initialised.
        setOwnerId(ownerId);
    }
    
    /**
     * Default constructor
     */
    public ItemNotificationConfigurationInfo() {    	
    }
    
}
