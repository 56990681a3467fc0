/*
 * Gives typed read and write access to the customer signup settings. These are held in the
 * key-value store inherited from ConfigurationInfo, under the keys declared in
 * CustomerSignupConfigurationSettings. Each getter reads through getValueOrDefaultValue with the
 * Java type the setting should have, and each setter writes through updateValue. The two list
 * settings are kept as one comma-joined string and split again on read, with role IDs parsed to
 * Long. The four overrides give the category, area, key class and object type that the framework
 * files this object under.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import static com.lorlarix.footprints.core.domain.business.settings.CustomerSignupConfigurationSettings.*;
import static com.lorlarix.footprints.core.domain.core.ConfigurationAreaType.BUSINESS;
import static com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType.BUSINESS_CUSTOMER_SIGNUP;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import org.apache.commons.lang3.StringUtils;

public class CustomerSignupConfigurationInfo extends ConfigurationInfo {
	private static final long serialVersionUID = 3851250677672554965L;

	/**
	 * Used both to join on write and to split on read, so changing it makes values already stored
	 * unreadable as lists; no element may itself contain a comma.
	 */
	private static final String ARRAY_SEPARATOR = ",";
	
	public CustomerSignupConfigurationInfo() {
		super();
		// Every new instance starts out owned by the tenant partition.
		this.setOwnerId(OwnerId.TENANT_PARTITION.getId());
	}

	// Customer Signup Enabled
	public Boolean isEnabled() {
		return getValueOrDefaultValue(IS_CUSTOMER_SIGNUP_ENABLED, Boolean.class);
	}
	
	public void setEnabled(Boolean isEnabled) {
		updateValue(IS_CUSTOMER_SIGNUP_ENABLED, isEnabled);
	}
	
	// System Role for the new activated contact
	public Long getSystemRoleId() {
		return getValueOrDefaultValue(SYSTEM_ROLE, Long.class);
	}
	
	public void setSystemRoleId(Long systemRoleId) {
		updateValue(SYSTEM_ROLE, systemRoleId);
	}
	
	// Contact Definition for the new activated contact
	public Long getContactDefinitionId() {
		return getValueOrDefaultValue(CONTACT_DEFINITION_ID, Long.class);
	}
	
	public void setContactDefinitionId(Long contactDefinitionId) {
		updateValue(CONTACT_DEFINITION_ID, contactDefinitionId);
	}
	
	// Enforce Contact To Exist
	public Boolean hasContactEnforcement() {
		return getValueOrDefaultValue(ENFORCE_CONTACT_TO_EXIST, Boolean.class);
	}
	
	public void setContactEnforcement(Boolean enforceContactToExist) {
		updateValue(ENFORCE_CONTACT_TO_EXIST, enforceContactToExist);
	}
	
	// Language for the user
	public String getLanguage() {
		return getValueOrDefaultValue(LANGUAGE, String.class);
	}
	
	public void setLanguage(String language) {
		updateValue(LANGUAGE, language);
	}
	
	// Date Format for the user
	public String getDateFormat() {
		return getValueOrDefaultValue(DATE_FORMAT, String.class);
	}
	
	public void setDateFormat(String dateFormat) {
		updateValue(DATE_FORMAT, dateFormat);
	}
	
	// Time Zone for the user
	public String getTimeZone() {
		return getValueOrDefaultValue(TIME_ZONE, String.class);
	}
	
	public void setTimeZone(String timeZone) {
		updateValue(TIME_ZONE, timeZone);
	}
	
	// Workspace Role IDs for the client
	public Long[] getWorkspaceRoleIds() {
		final String arrayOfValues = getValueOrDefaultValue(WORKSPACE_ROLE_IDS, String.class);
		// A stored "3,7" yields {3L, 7L}; a null or empty value yields an empty array, not null.
		return splitToLong(arrayOfValues, ARRAY_SEPARATOR);
	}
	
	public void setWorkspaceRoleIds(Long[] workspaceRoleIds) {
		// StringUtils.join writes {3L, 7L} as "3,7" and a null array as null; a null element
		// becomes an empty token, which the split on read then drops.
		updateValue(WORKSPACE_ROLE_IDS, StringUtils.join(workspaceRoleIds, ARRAY_SEPARATOR));
	}
	
	// Definition GUIDS for Activated Signup Clients
	public String[] getContactFieldDefinitionGuids() {
		final String arrayOfValues = getValueOrDefaultValue(CONTACT_FIELD_DEFINITION_GUIDS, String.class);
		// Unlike getWorkspaceRoleIds, this returns null when nothing is stored, and an empty array
		// for an empty string.
		return StringUtils.split(arrayOfValues, ARRAY_SEPARATOR);
	}
	
	public void setContactFieldDefinitionGuids(String[] contactFieldsDefinitionGuids) {
		updateValue(CONTACT_FIELD_DEFINITION_GUIDS, StringUtils.join(contactFieldsDefinitionGuids, ARRAY_SEPARATOR));
	}

	@Override
	public ConfigurationCategoryType getCategory() {
		return BUSINESS_CUSTOMER_SIGNUP;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return CustomerSignupConfigurationSettings.class;
	}
	
	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.CUSTOMER_SIGNUP_CONFIGURATION;
	}

	private Long[] splitToLong(String arrayOfValues, String arraySeparator) {
		final String[] arrayOfStrings = StringUtils.split(arrayOfValues, arraySeparator);

		// StringUtils.split returns null only for null input; mapping that to an empty array means
		// getWorkspaceRoleIds never returns null.
		if (arrayOfStrings == null) {
			return new Long[0];
		}
		
		Long[] arrayOfLongs = new Long[arrayOfStrings.length];
		int count = 0;

		for (String string : arrayOfStrings) {
			// StringUtils.split drops empty tokens, so "3,,7" gives two entries; a token that is
			// not a plain decimal long, such as " 7" with a space, throws NumberFormatException.
			arrayOfLongs[count++] = Long.parseLong(string);
		}

		return arrayOfLongs;
	}
}
