/*
 * Definition version that adds nothing to its parent except returning
 * TenantPartitionConfigurationSetting.class from getSettingKeyClass.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.TenantPartitionConfigurationSetting;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class SystemManufacturerDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = 4641289077457591951L;
	
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return TenantPartitionConfigurationSetting.class;
	}

}
