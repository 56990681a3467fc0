/*
 * Declares the keys that control how incoming email may create and edit work items. Each is a
 * string constant annotated with its display name, value type and the BUSINESS /
 * BUSINESS_EMAIL_REQUEST category. ItemEmailIncomingConfigurationInfo returns this class from
 * getSettingKeyClass and reads and writes every key through typed accessors. The five Boolean keys
 * and the one three-choice String key declare allowed and default values for
 * SIMPLE_CONFIGURABLE_OBJECT owners; the two Long field-id keys declare neither.
 */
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
 * Implements ConfigurationSettingsSpecification directly rather than extending another settings
 * class, unlike ItemConfigurationSettings.
 */
public final class ItemEmailIncomingSettings implements ConfigurationSettingsSpecification {
	
	/**
	 * A Boolean held as the strings "true" or "false", with a declared default of "false" for
	 * SIMPLE_CONFIGURABLE_OBJECT owners. The empty descriptions array gives no labels for the two
	 * values.
	 */
	@ConfigurationSettingSpecification( 
	        displayName = "Customers are allowed to create work items by email", 
	        description = "Customers are allowed to create work items by email", 
	        valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
	@ConfigurationAllowedValuesSpecification( 
	        values = { "true", "false" }, 
	        descriptions = {})
	@ConfigurationDefaultValuesSpecification( 
        	values = { "false" }, 
    		ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT )
	public static final String CUSTOMERS_CAN_CREATE_NEW_REQUESTS = "customersCanCreateNewRequest";
	
	
	/**
	 * Same shape as the customer setting above: Boolean with default "false". The accessor pair
	 * areAgentsAllowedToCreateNewTickets and setAgentsAllowedToCreateNewTickets reads and writes
	 * it.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Agents are allowed to create work items by email", 
            description = "Agents are allowed to create work items by email", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(
    		values = { "true", "false" }, 
            descriptions = {}
    )
    @ConfigurationDefaultValuesSpecification( 
    		values = { "false" }, 
    		ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT
    )
	public static final String AGENTS_CAN_CREATE_NEW_TICKETS = "agentsCanCreateNewTickets";
	
	/**
	 * The only String key here with a fixed set of choices. Its three allowed values are the same
	 * strings that ItemEmailIncomingConfigurationInfo compares against, so renaming one here but
	 * not there makes the matching check return false for that value. If the getter yields the
	 * default "Optional for all", areMandatoryFieldsOptionalForAll returns true and the other two
	 * checks return false.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Who are allowed to edit work item via email", 
            description = "Who are allowed to edit work item via email", 
            valueTypeCode = ConfigurationValueTypeCode.String
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(
    		values = { "Require for all", "Require for agents only", "Optional for all" }, 
            descriptions = {})
    @ConfigurationDefaultValuesSpecification( 
    		values = { "Optional for all" }, 
    		ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT
    )
	public static final String REQUIRE_MANDATORY_FIELDS_FOR = "requireMandatoryFieldsFor";
	
	/**
	 * Customer edit permission, a Boolean with default "false". It is separate from the agent and
	 * anyone edit settings that follow, each of which has its own key.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Customers are allowed to edit work items by email", 
            description = "Customers are allowed to edit work items by email", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(
    		values = { "true", "false" }, 
            descriptions = {}
    )
    @ConfigurationDefaultValuesSpecification( 
    		values = { "false" }, 
    		ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT
    )
	public static final String CUSTOMERS_CAN_EDIT_TICKETS = "customersCanEditTickets";
	
	/**
	 * Agent edit permission, with the same allowed values and default as the customer setting.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Agents are allowed to edit work items by email", 
            description = "Agents are allowed to edit work items by email", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(
    		values = { "true", "false" }, 
            descriptions = {}
    )
    @ConfigurationDefaultValuesSpecification( 
    		values = { "false" }, 
    		ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT
    )
	public static final String AGENTS_CAN_EDIT_TICKETS = "agentsCanEditTickets";
	
	/**
	 * Nothing here combines this key with the customer and agent edit keys; each of the three is
	 * read and written on its own by its own accessor pair.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Anyone is allowed to edit work items by email", 
            description = "Anyone is allowed to edit work items by email", 
            valueTypeCode = ConfigurationValueTypeCode.Boolean
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
    @ConfigurationAllowedValuesSpecification(
    		values = { "true", "false" }, 
            descriptions = {}
    )
    @ConfigurationDefaultValuesSpecification( 
    		values = { "false" }, 
    		ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT
    )
	public static final String ANYONE_CAN_EDIT_TICKETS = "anyoneCanEditTickets";
	
	/**
	 * Holds the Long id of a field definition. No allowed or default values are declared, and the
	 * info class reads it with getValue rather than the default-aware getter.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Incoming Email Item \"From\" Field Definition ID", 
            valueTypeCode = ConfigurationValueTypeCode.Long, 
            description = "Defines the field definition ID for the \"From\" of the incoming email item configuration"
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
	public static final String FROM_FIELD_DEFINITION_ID = "fromFieldDefinitionId";
	
	/**
	 * Works the same way as the From id, but for the CC field.
	 */
	@ConfigurationSettingSpecification( 
            displayName = "Incoming Email Item \"CC\" Field Definition ID", 
            valueTypeCode = ConfigurationValueTypeCode.Long, 
            description = "Defines the field definition ID that is the \"CC\" for the incoming email item configuration"
    )
	@ConfigurationCategorySpecification( 
	        area = ConfigurationAreaType.BUSINESS, 
	        category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, 
	        displayName = "Business Email Incoming", 
	        description = "Specifies the area and category for Application Email Incoming")
	public static final String CC_FIELD_DEFINITION_ID = "ccFieldDefinitionId";

	/**
	 * The private constructor keeps the class a pure holder of constants.
	 */
	private ItemEmailIncomingSettings() { }
	

}
