/*
 * Defines the seven Boolean setting keys that AutomaticAssetLinkingTriggerConfiguration reads and
 * writes. Each public String constant is the stored key, its value equal to its own name, and
 * carries a ConfigurationSettingSpecification giving label, description and Boolean value type
 * plus a ConfigurationCategorySpecification placing it in the CORE area under BUSINESS_ASSET_MGMT.
 * The final class with a private constructor cannot be instantiated from outside; it is referenced
 * as a Class token from getSettingKeyClass.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public final class AutomaticAssetLinkingTriggerConfigurationSettings implements ConfigurationSettingsSpecification {

	/**
	 * Same text as in the field settings class, so both classes annotate their keys with identical
	 * category names and descriptions.
	 */
	private static final String CATEGORY_DISPLAY_NAME = "Asset Core";
	private static final String CATEGORY_DESCRIPTION = "Specifies the area and category for Asset Core";

	/**
	 * displayName and description carry the same sentence; the Boolean valueTypeCode matches the
	 * Boolean.class the configuration object requests for this key.
	 */
	@ConfigurationSettingSpecification(displayName = "Start when Agent selects contact for new record.", description = "Start when Agent selects contact for new record.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_NEW_RECORD = "FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_NEW_RECORD";

	/**
	 * Pairs with the new-record key above; together they let contact selection trigger linking for
	 * new records, existing ones, both or neither.
	 */
	@ConfigurationSettingSpecification(displayName = "Start when Agent selects contact for existing record.", description = "Start when Agent selects contact for existing record.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_EXISTING_RECORD = "FIRE_WHEN_AGENT_SELECTS_CONTACT_FOR_EXISTING_RECORD";

	@ConfigurationSettingSpecification(displayName = "Start when customer submits record via web.", description = "Start when customer submits record via web.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB = "FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB";

	/**
	 * Agent and customer mail submissions are separate keys with separate labels, switched
	 * independently.
	 */
	@ConfigurationSettingSpecification(displayName = "Start when Agent submits record via mail.", description = "Start when Agent submits record via mail.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_AGENT_SUBMITS_VIA_MAIL = "FIRE_WHEN_AGENT_SUBMITS_VIA_MAIL";

	@ConfigurationSettingSpecification(displayName = "Start when customer submits record via mail.", description = "Start when customer submits record via mail.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_CUSTOMER_SUBMITS_VIA_MAIL = "FIRE_WHEN_CUSTOMER_SUBMITS_VIA_MAIL";

	/**
	 * Customer and agent web service submissions likewise use separate keys, so each can be
	 * enabled on its own.
	 */
	@ConfigurationSettingSpecification(displayName = "Start when customer submits record via web service.", description = "Start when customer submits record via web service.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB_SERVICE = "FIRE_WHEN_CUSTOMER_SUBMITS_VIA_WEB_SERVICE";

	/**
	 * Adding a key here needs both annotations, following the pattern above, and a getter and
	 * setter in the trigger configuration that pass this constant.
	 */
	@ConfigurationSettingSpecification(displayName = "Start when Agent submits record via web service.", description = "Start when Agent submits record via web service.", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String FIRE_WHEN_AGENT_SUBMITS_VIA_WEB_SERVICE = "FIRE_WHEN_AGENT_SUBMITS_VIA_WEB_SERVICE";

	/**
	 * Private and empty, leaving the constants as the only members in use.
	 */
	private AutomaticAssetLinkingTriggerConfigurationSettings() {
	}

}
