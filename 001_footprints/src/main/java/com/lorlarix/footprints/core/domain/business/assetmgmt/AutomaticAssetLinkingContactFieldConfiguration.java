/*
 * Exposes three automatic asset linking settings, an address book definition version id, a contact
 * definition id and a lookup field uuid, as typed getters and setters over the key-value store
 * inherited from ConfigurationObject. Each accessor passes a key constant from
 * AutomaticAssetLinkingFieldConfigurationSettings, the same class getSettingKeyClass returns, so
 * the keys used here and their declared specifications live in one place. The category, area and
 * type overrides fix where this object is filed among configuration objects.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationObject;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class AutomaticAssetLinkingContactFieldConfiguration extends ConfigurationObject {

	private static final long serialVersionUID = -1048771078625211623L;

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_ASSET_MGMT;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass(){
		return AutomaticAssetLinkingFieldConfigurationSettings.class;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.CORE;
	}

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.AUTOMATIC_ASSET_LINKING_FIELD;
	}

	/**
	 * Requests Long.class, matching the ConfigurationValueTypeCode.Long declared for this key in
	 * the settings class, so the two must change together.
	 */
	public Long getAddressBookDefinitionVersionId() {
		return getRequiredValue(AutomaticAssetLinkingFieldConfigurationSettings.ADDRESS_BOOK_DEFINITION_VERSION_ID, Long.class);
	}

	public void setAddressBookDefinitionVersionId(Long id) {
		updateValue(AutomaticAssetLinkingFieldConfigurationSettings.ADDRESS_BOOK_DEFINITION_VERSION_ID, id);
	}

	public Long getContactDefinitionId() {
		return getRequiredValue(AutomaticAssetLinkingFieldConfigurationSettings.CONTACT_DEFINITION_ID, Long.class);
	}

	public void setContactDefinitionId(Long id) {
		updateValue(AutomaticAssetLinkingFieldConfigurationSettings.CONTACT_DEFINITION_ID, id);
	}

	public String getLookUpFieldUuid() {
		return getRequiredValue(AutomaticAssetLinkingFieldConfigurationSettings.LOOK_UP_FIELD_UUID, String.class);
	}

	public void setLookUpFieldUuid(String uuid) {
		updateValue(AutomaticAssetLinkingFieldConfigurationSettings.LOOK_UP_FIELD_UUID, uuid);
	}
}
