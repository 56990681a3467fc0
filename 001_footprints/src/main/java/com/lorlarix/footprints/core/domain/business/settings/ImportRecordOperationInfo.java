/*
 * Binds an import operation object to the record-import key set. getSettingKeyClass names
 * ImportRecordOperationSettings as the class whose keys apply, and getType tags the object with
 * the record import configuration object type.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ImportRecordOperationInfo extends ImportOperationInfo {
  private static final long serialVersionUID = 7263572979952684514L;

  public ImportRecordOperationInfo(Long ownerId) {
    super(ownerId);
  }

  @Override
  public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
    return ImportRecordOperationSettings.class;
  }

  @Override
  public ConfigurationObjectType getType() {
    return ConfigurationObjectType.IMPORT_RECORD_OPERATION_CCONFIGURATION;
  }

}
