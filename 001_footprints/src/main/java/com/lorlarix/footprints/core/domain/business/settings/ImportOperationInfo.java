/*
 * Base configuration record for import operations. It is owned by the id passed to the constructor
 * and sits in the business area under the importing category. Schedule type and file URI are read
 * and written through the inherited keyed-value methods. Subclasses keep all of this and override
 * only the setting-key class and the object type.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ImportOperationInfo extends ConfigurationInfo{
	
	private static final long serialVersionUID = 5191707072800499737L;

	public ImportOperationInfo(Long ownerId) {
		setOwnerId(ownerId);
	}
	
	/**
	 * The getter and setter must spell the key identically, because both address it by this
	 * literal rather than by a settings constant.
	 */
	public String getImportScheduleType() { 
		return getValueOrDefaultValue("importScheduleType", String.class);
	}
	
	public void setImportScheduleType(String value) {
		updateValue("importScheduleType", value);
	}
	
	/**
	 * The URI is stored and returned as a plain String; nothing here parses or checks it.
	 */
	public String getImportFileUri() { 
		return getValueOrDefaultValue("importFileUri", String.class);
	}
	
	public void setImportFileUri(String value) {
		updateValue("importFileUri", value);
	}

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_IMPORTING;
	}
	
	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportOperationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
        return ConfigurationObjectType.IMPORT_OPERATION_CCONFIGURATION;
    }

}
