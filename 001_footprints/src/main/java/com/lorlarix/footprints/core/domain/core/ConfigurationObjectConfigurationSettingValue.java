/*
 * Concrete setting value for configuration objects that adds no state or behavior of its own and
 * only passes the setting and value type code up to ConfigurationSettingValue.
 */
package com.lorlarix.footprints.core.domain.core;

/**
 * The configuration settings value for any configuration object.
 * 
 */
public class ConfigurationObjectConfigurationSettingValue extends ConfigurationSettingValue {

	private static final long serialVersionUID = -2228371176193612962L;

	// ---- CONSTRUCTORS

	protected ConfigurationObjectConfigurationSettingValue() {

	}

	/**
	 * Constructor.
	 */
	public ConfigurationObjectConfigurationSettingValue(ConfigurationSetting configurationSetting, ConfigurationValueTypeCode valueTypeCode) {
		super(configurationSetting, valueTypeCode);
	}

}
