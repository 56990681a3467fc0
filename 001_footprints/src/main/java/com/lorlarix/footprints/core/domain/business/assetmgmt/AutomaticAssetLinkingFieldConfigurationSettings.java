/*
 * Declares the setting keys that AutomaticAssetLinkingContactFieldConfiguration reads and writes,
 * each a String constant whose annotations give its display name, description and value type and
 * file it under the CORE area and BUSINESS_ASSET_MGMT category. The class is final with a private
 * constructor, so it serves only as a holder of these constants and as the Class token returned by
 * getSettingKeyClass.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public final class AutomaticAssetLinkingFieldConfigurationSettings implements ConfigurationSettingsSpecification {

	/**
	 * Shared by every category annotation below, so all three keys carry the same category label
	 * and description.
	 */
	private static final String CATEGORY_DISPLAY_NAME = "Asset Core";
	private static final String CATEGORY_DESCRIPTION = "Specifies the area and category for Asset Core";

	@ConfigurationSettingSpecification(displayName = "Address Book definition version ID", description = "ID of the Address Book definition version", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String ADDRESS_BOOK_DEFINITION_VERSION_ID = "ADDRESS_BOOK_DEFINITION_VERSION_ID";

	/**
	 * The constant name omits VERSION but its string value includes it; the string, not the name,
	 * is the key passed to getRequiredValue and updateValue, so editing it changes which stored
	 * setting is read.
	 */
	@ConfigurationSettingSpecification(displayName = "Contact Definition Version ID", description = "ID of the Contact definition version", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String CONTACT_DEFINITION_ID = "CONTACT_DEFINITION_VERSION_ID";
	
	@ConfigurationSettingSpecification(displayName = "Lookup field uuid", description = "ID of the lookup field", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.CORE, category = ConfigurationCategoryType.BUSINESS_ASSET_MGMT, displayName = CATEGORY_DISPLAY_NAME, description = CATEGORY_DESCRIPTION)
	public static final String LOOK_UP_FIELD_UUID = "LOOK_UP_FIELD_UUID";
	
	private AutomaticAssetLinkingFieldConfigurationSettings() {
	}

}
