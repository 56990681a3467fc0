/*
 * Configuration setting value for imports; the public constructor passes the setting and value
 * type straight to ConfigurationSettingValue and adds no state.
 */
package com.lorlarix.footprints.core.domain.core;

public class ImportsConfigurationSettingValue extends ConfigurationSettingValue {

	private static final long serialVersionUID = -7663206744482363066L;

	protected ImportsConfigurationSettingValue() {
    }

    public ImportsConfigurationSettingValue(ConfigurationSetting configurationSetting, ConfigurationValueTypeCode valueTypeCode) {
        super(configurationSetting, valueTypeCode);
    }
}
