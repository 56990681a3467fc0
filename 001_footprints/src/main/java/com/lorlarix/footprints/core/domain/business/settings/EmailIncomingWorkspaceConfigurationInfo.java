/*
 * Gives typed access to the workspace-level incoming email settings. It names
 * EmailIncomingWorkspaceConfigurationSettings as its key class, and each accessor passes one of
 * that class's constants to the inherited getValueOrDefaultValue or updateValue. Boolean and Long
 * settings pass straight through, with the expected type given as a Class argument. The three
 * address filter settings are stored as one comma-separated string and converted to and from a
 * List<String> on each call, with a null read turned into an empty list. Type, category and area
 * identify this object; the category and area match those declared on every key in the settings
 * class.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the workspace configuration for the email incoming.
 * 
 * Extends {@link ConfigurationInfo} as the base class for the
 * configuration values.
 */
public class EmailIncomingWorkspaceConfigurationInfo extends
		ConfigurationInfo {
	/**
	 * Under Java serialization this fixes the version number; changing it makes previously
	 * serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4663861743253843208L;

	/**
	 * Sets no owner id; the Long constructor below is the one that records an owner.
	 */
	public EmailIncomingWorkspaceConfigurationInfo() {

	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		// Ties this object to the class whose annotated constants describe its settings; every key
		// used by the accessors below comes from that class.
		return EmailIncomingWorkspaceConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.EMAIL_INCOMING_WORKSPACE_CONFIGURATION;
	}

	@Override
	public ConfigurationCategoryType getCategory() {
		// Equals the BUSINESS_EMAIL_REQUEST category declared on every key in the settings class,
		// as getArea's BUSINESS matches their area; keep them in step.
		return ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	public Boolean areCustomersAllowedToSendCommands() {
		// Passing Boolean.class makes the value come back as a Boolean; the settings class
		// declares "false" as this key's default.
		return getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.CUSTOMERS_ALLOWED_TO_SEND_COMMANDS,
				Boolean.class);
	}

	public void setCustomersAreAllowedToSendCommands(Boolean value) {
		// Writes the boxed value under the same key the matching getter reads.
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.CUSTOMERS_ALLOWED_TO_SEND_COMMANDS,
				value);
	}

	public Boolean areAgentsAllowedToSendCommands() {
		return getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.AGENTS_ALLOWED_TO_SEND_COMMANDS,
				Boolean.class);
	}

	public void setAgentsAreAllowedToSendCommands(Boolean value) {
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.AGENTS_ALLOWED_TO_SEND_COMMANDS,
				value);
	}

	public Boolean isAnAgentAllowedToSubmitOnSomeonesBehalf() {
		return getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.ALLOW_AGENT_TO_SUBMIT_ON_SOMEONES_BEHALF,
				Boolean.class);
	}

	public void setAgentIsAllowedToSubmitOnSomeonesBehalf(Boolean value) {
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.ALLOW_AGENT_TO_SUBMIT_ON_SOMEONES_BEHALF,
				value);
	}

	/**
	 * Reads the stored comma-separated string and splits it into a list. A null read becomes a new
	 * empty ArrayList, so it does not reach the caller as null.
	 */
	public List<String> getNoAcceptFilters() {
		List<String> filters;
		String filtersAsCommaList = getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.NO_ACCEPT_FROM_ADDRESS_FILTERS,
				String.class);
		// The settings class declares no default for this key, so the read can come back null.
		if (filtersAsCommaList != null) {
			filters = getCommaSeparateListAsArray(filtersAsCommaList);
		} else {
			filters = new ArrayList<String>();
		}
		return filters;
	}

	public void setNoAcceptFilters(List<String> filters) {
		// Joins the list into one comma-separated string, the same form the getter splits, before
		// storing it.
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.NO_ACCEPT_FROM_ADDRESS_FILTERS,
				filtersAsCommaList);
	}

	/**
	 * Same read-and-split steps as getNoAcceptFilters, applied to the only-accept key.
	 */
	public List<String> getOnlyAcceptFilters() {
		List<String> filters;
		String filtersAsCommaList = getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.ONLY_ACCEPT_FROM_ADDRESS_FILTERS,
				String.class);
		if (filtersAsCommaList != null) {
			filters = getCommaSeparateListAsArray(filtersAsCommaList);
		} else {
			filters = new ArrayList<String>();
		}
		return filters;
	}

	public void setOnlyAcceptFilters(List<String> filters) {
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.ONLY_ACCEPT_FROM_ADDRESS_FILTERS,
				filtersAsCommaList);
	}

	/**
	 * Same read-and-split steps as getNoAcceptFilters, applied to the always-accept key.
	 */
	public List<String> getAlwaysAcceptFilters() {
		List<String> filters;
		String filtersAsCommaList = getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.ALWAYS_ACCEPT_FROM_ADDRESS_FILTERS,
				String.class);
		if (filtersAsCommaList != null) {
			filters = getCommaSeparateListAsArray(filtersAsCommaList);
		} else {
			filters = new ArrayList<String>();
		}
		return filters;
	}

	public void setAlwaysAcceptFilters(List<String> filters) {
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.ALWAYS_ACCEPT_FROM_ADDRESS_FILTERS,
				filtersAsCommaList);
	}

	public Long getDefaultCustomerId() {
		// Returned as a Long; the DEFAULT_USER key declares no default in the settings class.
		return getValueOrDefaultValue(
				EmailIncomingWorkspaceConfigurationSettings.DEFAULT_USER,
				Long.class);
	}

	public void setDefaultUserId(Long value) {
		// Writes the same key that getDefaultCustomerId reads, so the two round-trip even though
		// their names differ.
		updateValue(
				EmailIncomingWorkspaceConfigurationSettings.DEFAULT_USER, value);
	}

	public EmailIncomingWorkspaceConfigurationInfo(Long ownerId) {
		// Records the owner through the inherited setOwnerId.
		setOwnerId(ownerId);
	}

}
