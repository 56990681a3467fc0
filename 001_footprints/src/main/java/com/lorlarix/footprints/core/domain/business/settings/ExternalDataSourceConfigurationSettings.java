/*
 * Declares IS_ACTIVE, the Boolean key that marks an external data source as active. Its
 * annotations give its display text, value type and place in the business area under
 * BUSINESS_EXTERNAL_DATA. The database and CSV key classes extend this class, so the flag is
 * reachable through each of them, alongside the keys inherited from
 * DefinitionVersionConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public class ExternalDataSourceConfigurationSettings extends DefinitionVersionConfigurationSettings
{
	/**
	 * System parameter key representing the setting which specifies whether
	 * external data source is active.
	 */
	@ConfigurationSettingSpecification(displayName = "External Source is active.", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "External Source is active.")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String IS_ACTIVE = "externalSourceIsActive";
}
