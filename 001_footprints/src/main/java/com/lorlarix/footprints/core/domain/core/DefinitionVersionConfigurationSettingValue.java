/*
 * Subclass of ConfigurationSettingValue that adds no fields or behavior of its own; both
 * constructors only pass their arguments through to the parent.
 */
package com.lorlarix.footprints.core.domain.core;

public class DefinitionVersionConfigurationSettingValue extends ConfigurationSettingValue {

	private static final long serialVersionUID = -5291924904389288033L;

	protected DefinitionVersionConfigurationSettingValue() {
		super();
	}

	public DefinitionVersionConfigurationSettingValue(ConfigurationSetting configurationSetting, ConfigurationValueTypeCode valueTypeCode) {
		super(configurationSetting, valueTypeCode);
	}

}
