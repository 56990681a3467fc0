/*
 * Configuration record for the contact import operation. It inherits owner, area, category and the
 * schedule and file accessors from ImportOperationInfo, and only swaps in the contact setting-key
 * class and object type.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ImportContactOperationInfo extends ImportOperationInfo {

	private static final long serialVersionUID = 1618501901161349981L;

	public ImportContactOperationInfo(Long ownerId) {
        super(ownerId);
    }

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportContactOperationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
        return ConfigurationObjectType.IMPORT_CONTACT_OPERATION_CONFIGURATION;
    }

}
