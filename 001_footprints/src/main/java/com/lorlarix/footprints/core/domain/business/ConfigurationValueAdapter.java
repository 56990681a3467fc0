/*
 * Converts between a settings map and a flat XML list of configuration values. Marshalling drops a
 * fixed set of keys and spreads any value that is itself a map into one entry per inner key,
 * tagged with that inner key. Unmarshalling gathers the tagged entries back into inner maps under
 * their setting key.
 */
package com.lorlarix.footprints.core.domain.business;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ConfigurationValueAdapter extends XmlAdapter<ConfigurationValueCollection, Map<String, Object>> {
    /**
     * These keys are left out only when writing; a list that contains them is still read back in
     * full.
     */
    private static final Set<String> KEYS_TO_SKIP = new HashSet<>(Arrays.asList("itemSchemaName",
            "containerSchemaName", "createdOn", "createdBy", "updatedOn", "updatedBy"));

    @Override
    public Map<String, Object> unmarshal(ConfigurationValueCollection configurationValues) {
        Map<String, Object> cv = new HashMap<>();
        for (ConfigurationValue configurationValue : configurationValues.getConfigurationValues()) {
            String settingKey = configurationValue.getKey();
            Object value = configurationValue.getValue();
            String mapKey = configurationValue.getValueMapKey();
            // Entries sharing a setting key are merged into one inner map; for example (colors, 1,
            // a) and (colors, 2, b) rebuild colors as {a=1, b=2}.
            if (mapKey != null) {
                Map valuesByKey = (Map) cv.get(settingKey);
                if (valuesByKey == null) {
                    cv.put(settingKey, new HashMap<>());
                    valuesByKey = (Map) cv.get(settingKey);
                }
                valuesByKey.put(mapKey, value);
                value = valuesByKey;
            }
            // A later entry without a map key replaces whatever is stored under that setting key.
            cv.put(settingKey, value);
        }

        return cv;
    }

    @Override
    public ConfigurationValueCollection marshal(Map<String, Object> configurationValues) {
        ConfigurationValueCollection cv = new ConfigurationValueCollection();
        for (Map.Entry<String, Object> entry : configurationValues.entrySet()) {
            String key = entry.getKey();
            if (KEYS_TO_SKIP.contains(key))
                continue;
            Object value = entry.getValue();
            // Example: {colors={a=1, b=2}, x=5} yields three values: colors with 1 and a, colors
            // with 2 and b, and x with 5 and no map key; their order follows the maps' iteration.
            if (value instanceof Map) {
                Map<String, Object> mappedValues = (Map) value;
                for (Map.Entry<String, Object> mapEntry : mappedValues.entrySet()) {
                    String mapKey = mapEntry.getKey();
                    Object mappedValue = mapEntry.getValue();
                    ConfigurationValue configurationValue = createConfigurationValue(key, mappedValue, mapKey);
                    cv.getConfigurationValues().add(configurationValue);
                }
            } else {
                ConfigurationValue configurationValue = createConfigurationValue(key, value, null);
                cv.getConfigurationValues().add(configurationValue);
            }
        }

        return cv;
    }

    private ConfigurationValue createConfigurationValue(String key, Object mappedValue, String mapKey) {
        ConfigurationValue configurationValue = new ConfigurationValue();
        configurationValue.setKey(key);
        configurationValue.setValueMapKey(mapKey);
        configurationValue.setValue(mappedValue);

        return configurationValue;
    }
}
