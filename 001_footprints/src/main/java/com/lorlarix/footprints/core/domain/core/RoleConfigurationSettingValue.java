/*
 * Specializes a configuration setting value for roles without adding any fields; the public
 * constructor passes the setting and value type code through to the base class unchanged.
 */
package com.lorlarix.footprints.core.domain.core;

public class RoleConfigurationSettingValue extends ConfigurationSettingValue {

    private static final long serialVersionUID = 6163644038838168678L;

    @SuppressWarnings("unused")
    protected RoleConfigurationSettingValue() {
    }

    public RoleConfigurationSettingValue(ConfigurationSetting configurationSetting, ConfigurationValueTypeCode valueTypeCode) {
        super(configurationSetting, valueTypeCode);
    }
}
