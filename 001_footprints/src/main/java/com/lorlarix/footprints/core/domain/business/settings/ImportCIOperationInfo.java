/*
 * Configuration record for the CI import operation: it keeps the inherited owner, business area
 * and importing category, and only swaps in the CI setting-key class and the CI configuration
 * object type.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ImportCIOperationInfo extends ImportOperationInfo {

	private static final long serialVersionUID = 4998246390303001978L;

	public ImportCIOperationInfo(Long ownerId) {
        super(ownerId);
    }
	
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportCIOperationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
        return ConfigurationObjectType.IMPORT_CI_OPERATION_CONFIGURATION;
    }
	
}
