/*
 * Binds an import operation object to the solution-import key set. getSettingKeyClass names
 * ImportSolutionOperationSettings as the class whose keys apply, and getType returns the solution
 * import configuration object type.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

public class ImportSolutionOperationInfo extends ImportOperationInfo {
  private static final long serialVersionUID = 3351113162458114051L;

  public ImportSolutionOperationInfo(Long ownerId) {
    super(ownerId);
  }

  @Override
  public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
    return ImportSolutionOperationSettings.class;
  }

  @Override
  public ConfigurationObjectType getType() {
    return ConfigurationObjectType.IMPORT_SOLUTION_OPERATION_CONFIGURATION;
  }

}
