/*
 * Declares the workspace-level incoming email setting keys as string constants. Each is annotated
 * with a display name, description and value type, the BUSINESS area and the
 * BUSINESS_EMAIL_REQUEST category, and some keys also have allowed values and a default.
 * EmailIncomingWorkspaceConfigurationInfo returns this class from getSettingKeyClass and passes
 * these constants to its typed getters and setters. The key strings here are therefore exactly
 * what those accessors read and write. A private constructor leaves only the static members in
 * use.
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
 * Class to hold the key settings names and other various details such as
 * display name, type, allowed values and default values.
 */
public final class EmailIncomingWorkspaceConfigurationSettings implements
		ConfigurationSettingsSpecification {

	/**
	 * Private, so no instance can be created outside the class.
	 */
	private EmailIncomingWorkspaceConfigurationSettings() {
	}

	/**
	 * Boolean key read by areCustomersAllowedToSendCommands. Its allowed values are "true" and
	 * "false" and its default is "false", so customers cannot send commands until the setting is
	 * changed.
	 */
	@ConfigurationSettingSpecification(displayName = "Customers are allowed to send search commands by email", description = "Customers are allowed to send search commands by email", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String CUSTOMERS_ALLOWED_TO_SEND_COMMANDS = "customersAllowedToSendCommands";

	/**
	 * Same allowed values and "false" default as the customer key, read by
	 * areAgentsAllowedToSendCommands.
	 */
	@ConfigurationSettingSpecification(displayName = "Agents are allowed to send search commands by email", description = "Agents are allowed to send search commands by email", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String AGENTS_ALLOWED_TO_SEND_COMMANDS = "agentsAllowedToSendCommands";

	/**
	 * Boolean key behind isAnAgentAllowedToSubmitOnSomeonesBehalf. It also defaults to "false", so
	 * the three boolean keys in this class all start off.
	 */
	@ConfigurationSettingSpecification(displayName = "Allow an agent to submit work items for another person by email", description = "Allow an agent to submit work items for another person by email", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String ALLOW_AGENT_TO_SUBMIT_ON_SOMEONES_BEHALF = "allowAgentToSubmitOnSomeonesBehalf";

	/**
	 * Text key holding a comma-separated list: getNoAcceptFilters splits it and setNoAcceptFilters
	 * joins a list into it. No default is declared, so the getter's null check handles a read with
	 * no value.
	 */
	@ConfigurationSettingSpecification(displayName = "Do Not Accept From Address filters", description = "Do Not Accept From Address filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String NO_ACCEPT_FROM_ADDRESS_FILTERS = "noAcceptFromAddressFilters";

	/**
	 * The constant is ONLY_ACCEPT_FROM_ADDRESS_FILTERS but its key string is
	 * "acceptOnlyFromAddressFilters", so use the constant rather than deriving the key from its
	 * name.
	 */
	@ConfigurationSettingSpecification(displayName = "Accept only from address filters", description = "Accept only from address filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String ONLY_ACCEPT_FROM_ADDRESS_FILTERS = "acceptOnlyFromAddressFilters";

	/**
	 * Text key in the same comma-separated form, read and written by the always-accept filter
	 * accessors, and likewise without a default.
	 */
	@ConfigurationSettingSpecification(displayName = "Always Accept From Address Filters", description = "Always Accept From Address Filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String ALWAYS_ACCEPT_FROM_ADDRESS_FILTERS = "alwaysAcceptFromAddressFilters";

	/**
	 * Long key whose string is "defaultUserId"; getDefaultCustomerId reads it and setDefaultUserId
	 * writes it. No default or allowed values are declared.
	 */
	@ConfigurationSettingSpecification(displayName = "Default User", description = "Default User", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String DEFAULT_USER = "defaultUserId";

}
