/*
 * Declares the two String keys for business notifications: the reply-to address and the text shown
 * in the From field. Both fall under the BUSINESS / BUSINESS_NOTIFICATION category.
 * ItemNotificationConfigurationInfo names this class in getSettingKeyClass and reads the keys with
 * getValueOrDefaultValue. Neither key declares allowed or default values.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public final class ItemNotificationSettings implements ConfigurationSettingsSpecification {
	
	/**
	 * The key string "replyToAddress" also appears in ItemConfigurationSettings under a different
	 * category.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Reply-to Address", 
            description = "Reply-to Address", 
            valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, 
	        displayName = "Business Notification", 
	        description = "Specifies the area and category for Business Notification")
	public static final String REPLY_TO_ADDRESS = "replyToAddress";
	
	/**
	 * Free text, with no format restriction declared.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Display in \"From\" Field", description = "Display in \"From\" Field",
            valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, 
	        displayName = "Business Notification", 
	        description = "Specifies the area and category for Business Notification")
	public static final String DISPLAY_IN_FROM_FIELD = "displayInFromField";
	
	/**
	 * Not instantiable; only the constants are used.
	 */
	private ItemNotificationSettings() { }
	

}
