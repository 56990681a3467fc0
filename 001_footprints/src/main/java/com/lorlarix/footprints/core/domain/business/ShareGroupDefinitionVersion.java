/*
 * Share group definition version whose field definition versions are added and found through
 * FieldsDefinitionHelper, and whose getSettingKeyClass returns
 * DefinitionVersionConfigurationSettings.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;
import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Set;

public class ShareGroupDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = -2010448215495772127L;	
	
	public void addFieldDefinitionVersion(FieldDefinitionVersion fieldDefinitionVersion) {
		FieldsDefinitionHelper.addFieldDefinitionVersion(this, fieldDefinitionVersion);
	}

	public void addFieldDefinitionVersions(Iterable<FieldDefinitionVersion> fieldDefinitionVersions) {
		FieldsDefinitionHelper.addFieldDefinitionVersions(this, fieldDefinitionVersions);
	}

	/**
	 * Returns the helper's lookup result; nothing is cached in this class.
	 */
	@SuppressWarnings("unused")
	private Set<FieldDefinitionVersion> getFieldDefinitionVersions() {
		return this.findFieldDefinitionVersions();
	}

	/**
	 * Adds each given field through addFieldDefinitionVersion rather than replacing the set, so
	 * fields already attached stay. A null set throws NullPointerException in the loop.
	 */
	@SuppressWarnings("unused")
	private void setFieldDefinitionVersions(Set<FieldDefinitionVersion> fields) {
		for (FieldDefinitionVersion fieldDefinitionVersion : fields) {
			this.addFieldDefinitionVersion(fieldDefinitionVersion);
		}
	}

	public Set<FieldDefinitionVersion> findFieldDefinitionVersions() {
		return FieldsDefinitionHelper.findFieldDefinitionVersions(this);
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return DefinitionVersionConfigurationSettings.class;
	}
}
