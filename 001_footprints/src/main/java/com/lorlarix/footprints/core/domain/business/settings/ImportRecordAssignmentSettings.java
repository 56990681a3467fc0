/*
 * Declares one Long setting key, the agent id for import record assignment, filed under the
 * BUSINESS area and the BUSINESS_IMPORT_RECORD_ASSIGNMENT category rather than BUSINESS_IMPORTING.
 * The class extends DefinitionVersionConfigurationSettings, and its only constructor is private,
 * so no other class can instantiate it and it serves only as a holder of the key constant.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class ImportRecordAssignmentSettings extends DefinitionVersionConfigurationSettings {
  @ConfigurationSettingSpecification(
      displayName = "Agent ID",
      description = "Agent ID",
      valueTypeCode = ConfigurationValueTypeCode.Long)
  @ConfigurationCategorySpecification(
      area = ConfigurationAreaType.BUSINESS,
      category = ConfigurationCategoryType.BUSINESS_IMPORT_RECORD_ASSIGNMENT,
      displayName = "Business Import Record Assignment",
      description = "Specifies the area and category for Business Import Record Assignment")
  public static final String AGENT_ID = "importAssignmentRecordAgentId";

  private ImportRecordAssignmentSettings() {};
}
