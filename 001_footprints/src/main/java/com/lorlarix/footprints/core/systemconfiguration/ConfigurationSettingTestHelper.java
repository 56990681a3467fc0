/*
 * Builds configuration settings and setting values in memory for tests, with no database.
 * transform turns a key-to-value map into setting values and infers each value type from the Java
 * class of the value. init fills the static settings map of ConfigurationSettingValueHelper by
 * running its scan with both database lookups replaced. Both paths use createConfigurationSetting,
 * which stores the value type as the first letter of the enum name.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Test utilities for configuration settings related classes.
 */
public final class ConfigurationSettingTestHelper {

    private ConfigurationSettingTestHelper() {
    }

    /**
     * Each entry gets its own new setting with no mapped values, and an empty map gives an empty
     * set. Example: ("retries", 3) infers Integer, so the setting and the value get type code 'I'
     * and updateValue receives 3.
     */
    public static Set<ConfigurationSettingValue> transform(final Map<String, Object> cv) {

        Set<ConfigurationSettingValue> result = new HashSet<ConfigurationSettingValue>();

        for (Map.Entry<String, Object> entry : cv.entrySet()) {
            String settingKey = entry.getKey();
            Object value = entry.getValue();
            ConfigurationValueTypeCode valueTypeCode = getValueTypeCode(value);
            ConfigurationSetting configurationSetting = createConfigurationSetting(settingKey, valueTypeCode, false);
            ConfigurationSettingValue configurationSettingValue = new ConfigurationSettingValue(configurationSetting,
                valueTypeCode);
            configurationSettingValue.setValueTypeCode(valueTypeCode.name().charAt(0));
            configurationSettingValue.updateValue(value, valueTypeCode);
            result.add(configurationSettingValue);
        }

        return result;
    }

    public static void init() {
        // The scan runs only while the map is empty; if the production helper or an earlier init
        // already filled it, nothing changes.
        if (ConfigurationSettingValueHelper.getSettingClassToSettingsByKey().isEmpty()) {
            // Creating the helper populates the settings map without database access
            ConfigurationSettingValueHelper configurationSettingValueHelper =
                new ConfigurationSettingValueHelper(null) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    ConfigurationSetting getConfigurationSetting(final Field field,
                                                                 final Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> configurationSettingMap) {
                        NopUtils.unused(configurationSettingMap);
                        String settingKey = getSettingKey(field);
                        ConfigurationSettingSpecification annotation = field.getAnnotation(ConfigurationSettingSpecification.class);
                        ConfigurationValueTypeCode valueTypeCode = annotation.valueTypeCode();
                        KeyMappedConfigurationSetting keyMappedAnnotation = field.getAnnotation(KeyMappedConfigurationSetting.class);
                        return createConfigurationSetting(settingKey, valueTypeCode, keyMappedAnnotation != null);
                    }

                    @Override
                    Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> getAllConfigurationSettings(final DataAccessService das) {
                        NopUtils.unused(das);
                        return new HashMap<ConfigurationSettingsCompositeKey, ConfigurationSetting>();
                    }
                };
            // The instance is discarded; only the constructor's effect on the static map matters.
            configurationSettingValueHelper.getClass();
        }
    }

    public static ConfigurationSetting createConfigurationSetting(final String settingKey,
                                                                  final ConfigurationValueTypeCode valueTypeCode,
                                                                  final boolean containsMappedValues) {
        ConfigurationSetting configurationSetting =
            ConfigurationSetting.createConfigurationSetting(settingKey);
        configurationSetting.setValueTypeCode(valueTypeCode.name().charAt(0));
        configurationSetting.setContainsMappedValues(containsMappedValues);
        return configurationSetting;
    }

    /**
     * Checks run in order, and anything unmatched falls back to Long, including Long itself, other
     * numeric types and null; a Double, for instance, gets type code 'L'.
     */
    private static ConfigurationValueTypeCode getValueTypeCode(final Object value) {
        ConfigurationValueTypeCode result;
        if (value instanceof String) {
            result = ConfigurationValueTypeCode.String;
        } else if (value instanceof Date) {
            result = ConfigurationValueTypeCode.Date;
        } else if (value instanceof BigDecimal) {
            result = ConfigurationValueTypeCode.Real;
        } else if (value instanceof Integer) {
            result = ConfigurationValueTypeCode.Integer;
        } else if (value instanceof Boolean) {
            result = ConfigurationValueTypeCode.Boolean;
        } else {
            result = ConfigurationValueTypeCode.Long;
        }
        return result;
    }
}
