/*
 * Wraps the incoming-email settings of one owner as typed getters and setters. The four overrides
 * tie it to the BUSINESS area, the BUSINESS_EMAIL_REQUEST category and the
 * ItemEmailIncomingSettings keys. Each accessor passes one of those keys to the inherited
 * getValueOrDefaultValue, getValue or updateValue, so the values live in the inherited
 * ConfigurationInfo state. The three mandatory-field checks build on getRequireMandatoryFieldsFor
 * by comparing its text against fixed strings.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ItemEmailIncomingConfigurationInfo extends ConfigurationInfo {
	
	private static final long serialVersionUID = -547767681492065142L;

	/**
	 * These three strings must match, character for character, the allowed values declared on
	 * ItemEmailIncomingSettings.REQUIRE_MANDATORY_FIELDS_FOR, because the checks below compare
	 * them with equals.
	 */
	private static final String REQUIRE_MANDATORY_FIELDS_FOR_AGENTS_ONLY = "Require for agents only";

	private static final String REQUIRE_MANDATORY_FIELDS_FOR_ALL = "Require for all";

	private static final String MANDATORY_FIELDS_OPTIONAL_FOR_ALL = "Optional for all";

	/**
     * Default constructor
     */
    public ItemEmailIncomingConfigurationInfo() {}
    
    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS; 
    }

    /**
     * Returns the class whose annotated constants are the keys used by the accessors below.
     */
    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return ItemEmailIncomingSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.ITEM_EMAIL_INCOMING_CONFIGURATION;
    }
	
	public String getRequireMandatoryFieldsFor() {
		return getValueOrDefaultValue(ItemEmailIncomingSettings.REQUIRE_MANDATORY_FIELDS_FOR, String.class);
	}
	public void setRequireMandatoryFieldsFor(String value) {
		updateValue(ItemEmailIncomingSettings.REQUIRE_MANDATORY_FIELDS_FOR, value);
	}
	
	public Boolean areCustomersAllowedToCreateNewRequest() {
		return getValueOrDefaultValue(ItemEmailIncomingSettings.CUSTOMERS_CAN_CREATE_NEW_REQUESTS, Boolean.class);
	}
	public void setCustomersAllowedToCreateNewRequest(Boolean value) {
		updateValue(ItemEmailIncomingSettings.CUSTOMERS_CAN_CREATE_NEW_REQUESTS, value);
	}
	
	public Boolean areAgentsAllowedToCreateNewTickets() {
		return getValueOrDefaultValue(ItemEmailIncomingSettings.AGENTS_CAN_CREATE_NEW_TICKETS, Boolean.class);
	}
	public void setAgentsAllowedToCreateNewTickets(Boolean value) {
		updateValue(ItemEmailIncomingSettings.AGENTS_CAN_CREATE_NEW_TICKETS, value);
	}
	
	/**
	 * Calling equals on the constant keeps the check null-safe: a null setting yields false. For
	 * example, with the stored value "Require for all", only areMandatoryFieldsRequiredForAll
	 * returns true. A value in another case, such as "optional for all", makes all three checks
	 * return false.
	 */
	public boolean areMandatoryFieldsRequiredForAgentOnly() {
		return REQUIRE_MANDATORY_FIELDS_FOR_AGENTS_ONLY.equals(getRequireMandatoryFieldsFor());
	}
	
	public boolean areMandatoryFieldsRequiredForAll() {
		return REQUIRE_MANDATORY_FIELDS_FOR_ALL.equals(getRequireMandatoryFieldsFor());
	}
	
	public boolean areMandatoryFieldsOptionalForAll() {
		return MANDATORY_FIELDS_OPTIONAL_FOR_ALL.equals(getRequireMandatoryFieldsFor());
	}
	
	public Boolean areCustomersAllowedToEditTickets() {
		return getValueOrDefaultValue(ItemEmailIncomingSettings.CUSTOMERS_CAN_EDIT_TICKETS, Boolean.class);
	}
	
	public void setCustomersAllowedToEditTickets(Boolean value) {
		updateValue(ItemEmailIncomingSettings.CUSTOMERS_CAN_EDIT_TICKETS, value);
	}
	
	public Boolean areAgentsAllowedToEditTickets() {
		return getValueOrDefaultValue(ItemEmailIncomingSettings.AGENTS_CAN_EDIT_TICKETS, Boolean.class);
	}
	
	public void setAgentsAllowedToEditTickets(Boolean value) {
		updateValue(ItemEmailIncomingSettings.AGENTS_CAN_EDIT_TICKETS, value);
	}

	/**
	 * Returns a boxed Boolean, so assigning the result to a primitive boolean throws
	 * NullPointerException if the call returns null.
	 */
	public Boolean isAnyoneAllowedToEditTickets() {
		return getValueOrDefaultValue(ItemEmailIncomingSettings.ANYONE_CAN_EDIT_TICKETS, Boolean.class);
	}
	
	public void setAnyoneAllowedToEditTickets(Boolean value) {
		updateValue(ItemEmailIncomingSettings.ANYONE_CAN_EDIT_TICKETS, value);
	}
	
	public Long getFromFieldDefinitionId() {
		// Reads with getValue rather than getValueOrDefaultValue; this setting declares no
		// default, and the same holds for the CC id below.
		return getValue(ItemEmailIncomingSettings.FROM_FIELD_DEFINITION_ID, Long.class);
	}
	
	public void setFromFieldDefinitionId(Long value) {
		updateValue(ItemEmailIncomingSettings.FROM_FIELD_DEFINITION_ID, value);
	}
	
	public Long getCcFieldDefinitionId() {
		return getValue(ItemEmailIncomingSettings.CC_FIELD_DEFINITION_ID, Long.class);
	}
	
	public void setCcFieldDefinitionId(Long value) {
		updateValue(ItemEmailIncomingSettings.CC_FIELD_DEFINITION_ID, value);
	}
	
	/**
	 * Constructor with parameter
	 * @param ownerId owner id
	 */
	public ItemEmailIncomingConfigurationInfo(Long ownerId) {
		// Sets only the owner id; every setting value still comes from the inherited state.
		setOwnerId(ownerId);
	}	
	
}
