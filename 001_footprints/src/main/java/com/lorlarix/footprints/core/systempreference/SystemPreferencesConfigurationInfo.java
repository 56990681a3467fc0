/*
 * Converts the core system-preferences configuration category to a SystemPreferences entity and
 * back. toSystemPreferences reads each key through the inherited getValueOrDefaultValue.
 * updateBySystemPreferences writes each key through updateValue. Most writes go through set, which
 * skips null values; enableCookies goes through setBoolean, which does not. Enum fields are stored
 * as their toString form. The prohibited-filename list is stored as one comma-separated string and
 * is sorted in both directions. Every instance is tied to the tenant partition owner from
 * construction onward.
 */
package com.lorlarix.footprints.core.systempreference;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * System preferences configuration information.
 * 
 */
public class SystemPreferencesConfigurationInfo extends ConfigurationInfo {

	/** This class serial version UID. */
	private static final long serialVersionUID = 1989771826556983173L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.CORE_SYSTEM_PREFERENCES;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.CORE;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return SystemPreferencesConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.SYSTEM_PREFERENCES_CONFIGURATION;
	}

	/**
	 * Sets the base URL of the application.
	 * 
	 * @param value
	 *            the base URL.
	 */
	public void setBaseUrl(final String value) {
		// Calls updateValue directly, so a null here is passed on rather than ignored as it would
		// be through set.
		updateValue("baseUrl", value);
	}

	/**
	 * Gets the base URL of the application.
	 * 
	 * @return the base URL.
	 */
	public String getBaseUrl() {
		return getValueOrDefaultValue("baseUrl", String.class);
	}

	/**
	 * Sets the web server URL.
	 * 
	 * @param value
	 *            the web server URL.
	 */
	public void setWebServerUrl(final String value) {
		updateValue("webServerUrl", value);
	}

	/**
	 * Gets the web server URL.
	 * 
	 * @return the web server URL.
	 */
	public String getWebServerUrl() {
		return getValueOrDefaultValue("webServerUrl", String.class);
	}

	/**
	 * Constructor.
	 */
	public SystemPreferencesConfigurationInfo() {
		// The owner id is set before any value is read or written, so each lookup and update runs
		// against the tenant partition owner.
		setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}

	/**
	 * Builds a system preferences entity from the configuration values.
	 * 
	 * @return the system preferences entity.
	 */
	public SystemPreferences toSystemPreferences() {
		final SystemPreferences systemPreferences = new SystemPreferences();

		final String adminContactForErrorMessage = getValueOrDefaultValue(
				"adminContactForErrorMessages", String.class);
		final String baseUrl = getValueOrDefaultValue("baseUrl", String.class);
		final String webServerUrl = getValueOrDefaultValue("webServerUrl",
				String.class);
		final String currencySymbol = getValueOrDefaultValue("currencySymbol",
				String.class);
		// Read back as the enum type. updateBySystemPreferences writes the constant's toString
		// form, so for example BEFORE is stored as "BEFORE".
		final CurrencySymbolLocation currencySymbolLocation = getValueOrDefaultValue(
				"currencySymbolLocation", CurrencySymbolLocation.class);
		final String dateFieldEncryptionMethod = getValueOrDefaultValue(
				"dataFieldEncryptionMethod", String.class);
		final Boolean enableCookies = getValueOrDefaultValue("enableCookies",
				Boolean.class);
		final CommunityLinkLocation communityLinkLocation = getValueOrDefaultValue(
				"fpCommunityLinkLocation", CommunityLinkLocation.class);
		final String maxAttachmemntsSize = getValueOrDefaultValue(
				"maxAttachmentSize", String.class);
		final String maxAttachmentsDirSize = getValueOrDefaultValue(
				"maxAttachmentDirSize", String.class);
		final String dateFormat = getValueOrDefaultValue("dateFormat",
				String.class);
		final Integer maxItemsNumber = getValueOrDefaultValue(
				"maxItemsNumber", Integer.class);
		final Integer maxItemsNumberDefaultSearch = getValueOrDefaultValue(
				"maxItemsNumberDefaultSearch", Integer.class);
		final Integer maxConcurrentTimeBasedRulesJobs = getValueOrDefaultValue(
				"maxConcurrentTimeBasedRulesProcessors", Integer.class);
		final Boolean logClientErrors = getValueOrDefaultValue("logClientErrors",
				Boolean.class);
		// The list is persisted as a single comma-separated string, not as a collection, so it is
		// parsed here.
		String commaSeparatedListOfProhibitedExtensions = getValueOrDefaultValue(
				"globalProhibitedFilenames", String.class);
		List<String> globalProhibitedFilenames = new ArrayList<String>();
		// Only a non-blank string is split. A null, empty or whitespace-only value leaves the
		// empty list, so the sort below never receives null.
		if (StringUtils.isNotBlank(commaSeparatedListOfProhibitedExtensions)) {
			globalProhibitedFilenames = getCommaSeparateListAsArray(commaSeparatedListOfProhibitedExtensions);
		}
		// Sorts in place, so the list returned by getCommaSeparateListAsArray must be mutable or
		// Collections.sort throws UnsupportedOperationException.
		Collections.sort(globalProhibitedFilenames);

		systemPreferences.setAdminContactForErrorMessages(adminContactForErrorMessage);
		systemPreferences.setBaseUrl(baseUrl);
		systemPreferences.setWebServerUrl(webServerUrl);
		// Read inline, with the same stored-or-default lookup as the other keys.
		systemPreferences.setScheduledReportUrl(getValueOrDefaultValue("scheduledReportUrl", String.class));
		systemPreferences.setCurrencySymbol(currencySymbol);
		systemPreferences.setCurrencySymbolLocation(currencySymbolLocation);
		systemPreferences.setDataFieldEncryptionMethod(dateFieldEncryptionMethod);
		systemPreferences.setEnableCookies(enableCookies);
		systemPreferences.setFpCommunityLinkLocation(communityLinkLocation);
		systemPreferences.setMaxAttachmentSize(maxAttachmemntsSize);
		systemPreferences.setMaxAttachmentDirSize(maxAttachmentsDirSize);
		systemPreferences.setDateFormat(dateFormat);
		systemPreferences.setMaxItemsNumber(maxItemsNumber);
		systemPreferences.setMaxItemsNumberDefaultSearch(maxItemsNumberDefaultSearch);
		systemPreferences.setMaxConcurrentTimeBasedRulesProcessors(maxConcurrentTimeBasedRulesJobs);
		// setLogClientErrors takes a primitive boolean, so the Boolean from the lookup is unboxed
		// here. A null result would throw NullPointerException.
		systemPreferences.setLogClientErrors(logClientErrors);
		systemPreferences.setGlobalProhibitedFilenames(globalProhibitedFilenames);

		return systemPreferences;
	}

	/**
	 * Update the configuration object from the given system preferences entity
	 * 
	 * @param systemPreferences
	 *            The system preferences entity
	 */
	public void updateBySystemPreferences(final SystemPreferences systemPreferences) {
		set("adminContactForErrorMessages",
				systemPreferences.getAdminContactForErrorMessages());
		set("baseUrl", systemPreferences.getBaseUrl());
		set("webServerUrl", systemPreferences.getWebServerUrl());
		set("scheduledReportUrl", systemPreferences.getScheduledReportUrl());
		set("currencySymbol", systemPreferences.getCurrencySymbol());
		set("currencySymbolLocation", systemPreferences.getCurrencySymbolLocation() == null ? null
				: systemPreferences.getCurrencySymbolLocation().toString());
		set("dataFieldEncryptionMethod", systemPreferences
				.getDataFieldEncryptionMethod());
		// Unlike every other key in this method, enableCookies goes through setBoolean. A null
		// cookie flag is therefore still passed to updateValue instead of being skipped.
		setBoolean("enableCookies", systemPreferences.getEnableCookies());
		set("fpCommunityLinkLocation", systemPreferences.getFpCommunityLinkLocation() == null ? null
				: systemPreferences.getFpCommunityLinkLocation().toString());
		set("maxAttachmentSize", systemPreferences.getMaxAttachmentSize());
		set("maxAttachmentDirSize", systemPreferences.getMaxAttachmentDirSize());
		set("dateFormat", systemPreferences.getDateFormat());
		set("maxItemsNumber", systemPreferences.getMaxItemsNumber());
		set("maxItemsNumberDefaultSearch",
				systemPreferences.getMaxItemsNumberDefaultSearch());
		set("maxConcurrentTimeBasedRulesProcessors",
				systemPreferences.getMaxConcurrentTimeBasedRulesProcessors());
		set("logClientErrors", systemPreferences.getLogClientErrors());
		// A null list is treated as empty. The final set call then receives whatever
		// getItemsAsCommaSeparateList produces for no items, rather than skipping the key.
		List<String> globalProhibitedFilenames = systemPreferences.getGlobalProhibitedFilenames();
		if (globalProhibitedFilenames == null) {
			globalProhibitedFilenames = new ArrayList<String>();
		}
		// Sorts the caller's own list in place before joining. For example, ["exe", "bat"] becomes
		// ["bat", "exe"], which keeps the stored string independent of input order.
		Collections.sort(globalProhibitedFilenames);
		set("globalProhibitedFilenames",
				getItemsAsCommaSeparateList(globalProhibitedFilenames));

	}

	/** Updates the value only when it is not null. */
	private <T> void set(final String key, final T value) {
		// A null field on the entity leaves the stored value untouched rather than clearing it.
		// For example, a null currency symbol keeps the previously saved one.
		if (value == null) {
			return;
		}
		updateValue(key, value);
	}
	
	/**
	 * Has no null check, so null reaches updateValue. This lets the cookie setting be updated with
	 * null where set would drop it.
	 */
	private void setBoolean(final String key, final Boolean value) {
	    updateValue(key, value);
    }

}
