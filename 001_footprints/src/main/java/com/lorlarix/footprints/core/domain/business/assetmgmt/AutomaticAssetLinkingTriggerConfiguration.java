/*
 * Holds seven Boolean switches for automatic asset linking, one per event, such as an agent
 * choosing a contact for a new or existing record or a record being submitted through one of
 * several channels. Each is-getter reads the value stored under a key from
 * AutomaticAssetLinkingTriggerConfigurationSettings through getRequiredValue as a Boolean, and the
 * matching setter writes it through updateValue under the same key. Category and area match the
 * contact field configuration, while getType returns a different object type so the two are told
 * apart.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationObject;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class AutomaticAssetLinkingTriggerConfiguration extends ConfigurationObject {

	private static final long serialVersionUID = 1650098672886024398L;

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_ASSET_MGMT;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return AutomaticAssetLinkingTriggerConfigurationSettings.class;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.CORE;
	}

	@Override
	public ConfigurationObjectType getType() {
		// Differs from the AUTOMATIC_ASSET_LINKING_FIELD type of the contact field configuration;
		// since both share category and area, this value is what separates them.
		return ConfigurationObjectType.AUTOMATIC_ASSET_LINKING;
	}

	/**
	 * Getter and setter names differ (isFire versus setFired), so each pair is matched by the
	 * shared key constant rather than by bean naming.
	 */
	public Boolean isFireWhenAnAgentSelectsAContactForANewRecord() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_NEW_RECORD, Boolean.class);
	}

	public void setFiredWhenAnAgentSelectsAContactForANewRecord(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_NEW_RECORD, isFired);
	}

	public Boolean isFireWhenAnAgentSelectsAContactForAExistingRecord() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_EXISTING_RECORD, Boolean.class);
	}

	public void setFiredWhenAnAgentSelectsAContactForAExistingRecord(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_EXISTING_RECORD, isFired);
	}

	public Boolean isFireWhenACustomerSubmitsARecordViaWeb() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB, Boolean.class);
	}

	public void setFiredWhenACustomerSubmitsARecordViaWeb(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB, isFired);
	}

	public Boolean isFireWhenAnAgentSubmitsARecordViaMail() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SUBMITS_VIA_MAIL, Boolean.class);
	}

	public void setFiredWhenAnAgentSubmitsARecordViaMail(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SUBMITS_VIA_MAIL, isFired);
	}

	public Boolean isFireWhenACustomerSubmitsARecordViaMail() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_CUSTOMER_SUBMITS_VIA_MAIL, Boolean.class);
	}

	public void setFiredWhenACustomerSubmitsARecordViaMail(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_CUSTOMER_SUBMITS_VIA_MAIL, isFired);
	}

	public Boolean isFireWhenACustomerSubmitsARecordViaWebService() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB_SERVICE, Boolean.class);
	}

	/**
	 * Writes the same key that isFireWhenACustomerSubmitsARecordViaWebService reads, although its
	 * name drops the word Via.
	 */
	public void setFiredWhenACustomerSubmitsARecordWebService(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB_SERVICE, isFired);
	}

	public Boolean isFireWhenAnAgentSubmitsARecordViaWebService() {
		return getRequiredValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SUBMITS_VIA_WEB_SERVICE, Boolean.class);
	}

	/**
	 * Last of seven key pairs; adding a trigger needs a constant in the settings class plus a
	 * getter and setter here that both pass it.
	 */
	public void setFiredWhenAnAgentSubmitsARecordViaWebService(Boolean isFired) {
		updateValue(AutomaticAssetLinkingTriggerConfigurationSettings.FIRE_WHEN_AGENT_SUBMITS_VIA_WEB_SERVICE, isFired);
	}

}
