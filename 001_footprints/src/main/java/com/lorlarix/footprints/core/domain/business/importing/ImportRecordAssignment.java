package com.lorlarix.footprints.core.domain.business.importing;

import com.lorlarix.footprints.core.domain.business.settings.ImportRecordAssignmentSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationObject;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * This class represent the configuration parameters for assignment of imported records.
 *
 */
public class ImportRecordAssignment extends ConfigurationObject {
	private static final long serialVersionUID = 5097531120276016217L;
	
	/**
	 * Gets the agent used to assign imported records.
	 * @return agentId of the agent.
	 */
	public Long getAgentId() 
	{
		// Read through getRequiredValue rather than getValue. The key must stay the same as the
		// one setAgentId writes.
		return getRequiredValue("importAssignmentRecordAgentId", Long.class);
	}
	
	/**
	 * Sets the agent used to assign imported records.
	 * @param agentId to set.
	 */
	public void setAgentId(Long agentId) 
	{
		updateValue("importAssignmentRecordAgentId", agentId);
	}
	
	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_IMPORT_RECORD_ASSIGNMENT;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return ImportRecordAssignmentSettings.class;
	}

	@Override
	public ConfigurationObjectType getType()
	{
		// Category, area, type and setting class are fixed for this class and always return the
		// same constants.
		return ConfigurationObjectType.IMPORT_RECORD_ASSIGNMENT;
	}

}
