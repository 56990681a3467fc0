package com.lorlarix.footprints.core.domain.business.settings;

import static com.lorlarix.footprints.core.domain.core.ConfigurationAreaType.BUSINESS;
import static com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST;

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
 * Represents Settings status
 */
public class EmailIncomingSystemConfigurationInfo extends ConfigurationInfo {
	private static final long serialVersionUID = 2006873113732911912L;

	/**
	 * This class and EmailIncomingServerConfigurationSettings both use BUSINESS and
	 * BUSINESS_EMAIL_REQUEST. Here the settings come from EmailIncomingSystemConfigurationSettings
	 * instead.
	 */
	@Override
	public ConfigurationCategoryType getCategory() {
		return BUSINESS_EMAIL_REQUEST;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return EmailIncomingSystemConfigurationSettings.class;
	}
	
	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.EMAIL_INCOMING_SYSTEM_CONFIGURATION;
	}
	
	// Returns the debug indicator
	public Boolean isDebugEnabled() {
		// Keys in this class are written as literals. A getter and its setter must use the
		// identical string, or the setter writes a value the getter never reads.
		return getValueOrDefaultValue("debugErrors", Boolean.class);
	}
	
	// Sets the debug indicator
	public void setDebugEnable(Boolean value) {
		updateValue("debugErrors", value);
	}
	
	// Returns the string of all email's where the errors should be sent to
	public String getSendErrorNotificationTo() {
		return getValueOrDefaultValue("sendErrorNotificationTo", String.class);
	}
	
	// Set the string of email's where the errors should be sent to
	public void setSendErrorNotificationTo(String value) {
		updateValue("sendErrorNotificationTo", value);
	}
	
	// Returns a list of emails where the errors should be sent to
	public List<String> getListsOfAdminsToSendErrors() {
		// When no value and no default is found, the result is an empty modifiable list instead of
		// null.
		String value = getValueOrDefaultValue("listOfAdminsToSendTheErrors", String.class);
		if(value != null){
			return getCommaSeparateListAsArray(value);
		}else{
			return new ArrayList<String>();
		}
	}
	
	// Sets the list of emails where the errors should be sent to
	public void setListsOfAdminsToSendErrors(List<String> selectedValues) {
		// The list is stored as one comma-joined string, which the getter splits again.
		String filtersAsCommaList = getItemsAsCommaSeparateList(selectedValues);
		updateValue("listOfAdminsToSendTheErrors", filtersAsCommaList);
	}
	
	// Returns the maximum body size of Incoming Email
	public Long getMaximumBodySize() {
		return getValueOrDefaultValue("maximumBodySize", Long.class);
	}
	
	// Sets the maximum body size of Incoming Email
	public void setMaximumBodySize(Long value) {
		updateValue("maximumBodySize", value);
	}
	
	// Returns a list of No Accept Filters
	public List<String> getNoAcceptFilters() {
		String value = getValueOrDefaultValue("noAcceptSystemFilters", String.class);
		if(value != null){
			return getCommaSeparateListAsArray(value);
		}else{
			return new ArrayList<String>();
		}
	}
	
	// Sets string of No Accept Filters separated by comma
	public void setNoAcceptFilters(List<String> filters) {
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue("noAcceptSystemFilters", filtersAsCommaList);
	}
	
	// Returns a list of Only Accept Filters
	public List<String> getOnlyAcceptFilters() {
		String value = getValueOrDefaultValue("onlyAcceptSystemFilters", String.class);
		if(value != null){
			return getCommaSeparateListAsArray(value);
		}else{
			return new ArrayList<String>();
		}
	}
	
	// Sets a string of Only Accept Filters separated by comma
	public void setOnlyAcceptFilters(List<String> filters) {
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue("onlyAcceptSystemFilters", filtersAsCommaList);
	}
	
	// Returns a list of Vacation Filters
	public List<String> getVacationFilters() {
		String value = getValueOrDefaultValue("vacationAcceptFilters", String.class);
		return getCommaSeparateListAsArray(value);
	}
	/**
	 * Provides the default value for the {@link #getVacationFilters()} method
	 * @return A list with the default values
	 */
	public List<String> getDefaultVacationFilters() {
		// Reads the defaults declared for the same key class this object uses. Only the first
		// default is used; it is expected to be a single comma-joined string. An empty default set
		// makes next() throw NoSuchElementException.
		Set<String> value = getDefaultValues("vacationAcceptFilters", getSettingKeyClass());
		return getCommaSeparateListAsArray(value.iterator().next());
	}
	
	// Sets a String of Vacation Filters separated by comma
	public void setVacationFilters(List<String> filters) {
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue("vacationAcceptFilters", filtersAsCommaList);
	}
	
	// Returns a string of Out of Office Program filters separated by comma
	public String getOutOfOfficeProgramFilter() {
		// Kept as the raw comma-joined string, not split into a list like the other filters.
		return getValueOrDefaultValue("outOfOfficeProgramFilters", String.class);
	}
	
	// Sets a String of Out of Office Program filters separated by comma
	public void setOutOfOfficeProgramFilter(String value) {
		updateValue("outOfOfficeProgramFilters", value);
	}
	
	// Returns a list of Always Accept Filters
	public List<String> getAlwaysAcceptFilters() {
		String value = getValueOrDefaultValue("alwaysAcceptSystemFilters", String.class);
		if(value != null){
			return getCommaSeparateListAsArray(value);
		}else{
			return new ArrayList<String>();
		}
	}
	
	// Sets a string of Always Accept Filters separated by comma
	public void setAlwaysAcceptFilters(List<String> filters) {
		String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
		updateValue("alwaysAcceptSystemFilters", filtersAsCommaList);
	}
	
	// Returns a Long, the batch size to retrieve
	public Long getBatchSize() {
		// Stored as a Long under "batchSize". The getter and setter do no range checks.
		return getValueOrDefaultValue("batchSize", Long.class);
	}
	
	// Sets a Long, the batch size to retrieve
	public void setBatchSize(Long value) {
		updateValue("batchSize", value);
	}
	
	// Returns whether Incoming Email is enabled
	public Boolean isIncomingEmailEnabled() {
		return getValueOrDefaultValue("isIncomingEmailEnabled", Boolean.class);
	}
	
	// Sets a status, If Incoming Email is enabled(or not)
	public void setIsIncomingEmailEnabled(Boolean value) {
		updateValue("isIncomingEmailEnabled", value);
	}
	
	/**
	 * Owned by the tenant partition from construction, as with the signup configuration.
	 */
	public EmailIncomingSystemConfigurationInfo() {
		super();
		this.setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}
}
