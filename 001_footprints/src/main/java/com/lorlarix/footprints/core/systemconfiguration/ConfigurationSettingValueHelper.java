/*
 * Builds a static map from each class implementing ConfigurationSettingsSpecification to that
 * class's settings by key. The constructor first loads every stored setting into a map keyed by
 * key, area and category. It then scans the classpath for specification classes and lets
 * populateKeys read each annotated String constant, look up its stored setting through
 * getConfigurationSetting and keep a lite copy. getAllConfigurationSettings and
 * getConfigurationSetting are package-private, so a subclass can replace the database side, as the
 * test helper does.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategory;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Spring builds this component with an injected DataAccessService. Each construction rescans and
 * overwrites entries in the shared static map.
 */
@Component
@SuppressWarnings("MS_MUTABLE_COLLECTION")
class ConfigurationSettingValueHelper implements Serializable {

    private static final long serialVersionUID = 8607503242282115402L;

    private static final Log LOG = LogFactory.getLog();

    /**
     * Shared by all instances and exposed through the getter, which returns the live map itself;
     * the inner maps are plain HashMaps, filled before they are inserted.
     */
    private static final Map<Class, Map<String, ConfigurationSetting>> SETTING_CLASS_TO_SETTINGS_BY_KEY =
        new ConcurrentHashMap<Class, Map<String, ConfigurationSetting>>();

    public static Map<Class, Map<String, ConfigurationSetting>> getSettingClassToSettingsByKey() {
        return SETTING_CLASS_TO_SETTINGS_BY_KEY;
    }

    /**
     * Scans for the ConfigurationSettingsSpecification instances and on finding each setting class, populates the
     * SETTING_CLASS_TO_SETTINGS_BY_KEY map with it, with the setting's key as map key.
     */
    @Autowired
    ConfigurationSettingValueHelper(final DataAccessService das) {
        // Passing false turns off the default filters, so only the assignability filter below
        // selects candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(ConfigurationSettingsSpecification.class));

        // Loading this once before the scan makes each field's lookup a map read rather than a
        // query.
        Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> configurationSettingMap = getAllConfigurationSettings(das);
        Set<BeanDefinition> components = provider.findCandidateComponents("com/lorlarix/footprints/core");
        for (BeanDefinition component : components) {
            String className = component.getBeanClassName();
            try {
                Class cls = Class.forName(className);
                populateKeys(cls, configurationSettingMap);
            } catch (Throwable ex) {
                LOG.error(ex.getMessage());
            }
        }
    }

    @SuppressWarnings("JLM_JSR166_UTILCONCURRENT_MONITORENTER")
    private void populateKeys(final Class configurationSettingsSpecificationClass,
                              final Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> configurationSettingMap) {
        Validate.notNull(configurationSettingsSpecificationClass);

        // Collected locally and published only after every field passes, so a class that fails
        // leaves no partial entry.
        final Map<String, ConfigurationSetting> settingsByKey = new HashMap<String, ConfigurationSetting>();
        // doWithFields also walks superclass fields; the filter below lets through only String
        // fields annotated with ConfigurationSettingSpecification.
        ReflectionUtils.doWithFields(configurationSettingsSpecificationClass, new ReflectionUtils.FieldCallback() {
            @Override
            public void doWith(final Field field) {
                String settingKey = getSettingKey(field);
                // getSettingKey returns null for an unreadable field, so such a field also fails
                // here.
                if (StringUtils.isBlank(settingKey)) {
                    throw new IllegalArgumentException("Key '" + settingKey + "' is null or empty.");
                }
                ConfigurationSetting configurationSetting = getConfigurationSetting(field, configurationSettingMap);
                if (configurationSetting == null) {
                    throw new IllegalArgumentException("Configuration Setting for key '" + settingKey + "' does not exist");
                }
                // Duplicates are checked only within one class; two classes may share a key
                // because each keeps its own map.
                if (settingsByKey.containsKey(settingKey)) {
                    throw new IllegalArgumentException("Key '" + settingKey + "' already added");
                }
                settingsByKey.put(settingKey, configurationSetting.makeLiteCopy());
            }
        }, new ReflectionUtils.FieldFilter() {
            @Override
            public boolean matches(final Field field) {
                return field.getAnnotation(ConfigurationSettingSpecification.class) != null && field.getType().equals(String.class);
            }
        });
        // A class with no matching fields is rejected with IllegalArgumentException, so it too
        // ends up only in the log.
        Validate.notEmpty(settingsByKey, "No ConfigurationSettingSpecifications defined in class " + configurationSettingsSpecificationClass);
        SETTING_CLASS_TO_SETTINGS_BY_KEY.put(configurationSettingsSpecificationClass, settingsByKey);
    }

    ConfigurationSetting getConfigurationSetting(final Field field,
                                                 final Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> configurationSettingMap) {
        String settingKey = getSettingKey(field);
        // The field must carry ConfigurationCategorySpecification; without it the annotation is
        // null and the next line throws NullPointerException. The result is null when no stored
        // setting matches the key, area and category.
        ConfigurationCategorySpecification annotation = field.getAnnotation(ConfigurationCategorySpecification.class);
        ConfigurationAreaType area = annotation.area();
        ConfigurationCategoryType category = annotation.category();
        return configurationSettingMap.get(new ConfigurationSettingsCompositeKey(settingKey, area, category));
    }

    Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> getAllConfigurationSettings(final DataAccessService das) {
        Map<ConfigurationSettingsCompositeKey, ConfigurationSetting> configurationSettingMap =
            new HashMap<ConfigurationSettingsCompositeKey, ConfigurationSetting>();
        // A later row with the same key, area and category replaces an earlier one in the map.
        List<ConfigurationSetting> allSettings = das.executeNamedQuery("getAllConfigurationSettings", null);
        for (ConfigurationSetting configurationSetting : allSettings) {
            String key = configurationSetting.getKey();
            ConfigurationCategory configurationCategory = configurationSetting.getConfigurationCategory();
            ConfigurationAreaType configurationAreaType = configurationCategory.getArea();
            ConfigurationCategoryType configurationCategoryType = configurationCategory.getCategory();
            ConfigurationSettingsCompositeKey configurationSettingsCompositeKey =
                new ConfigurationSettingsCompositeKey(key, configurationAreaType, configurationCategoryType);
            configurationSettingMap.put(configurationSettingsCompositeKey, configurationSetting);
        }
        return configurationSettingMap;
    }

    static String getSettingKey(final Field field) {
        String settingKey = null;
        try {
            // Passing null reads a static field; an instance field, an inaccessible field or a
            // null value throws, which is logged and yields null. Example: a constant holding
            // "systemEmailInfo" gives that string.
            settingKey = field.get(null).toString();
        } catch (Throwable ex) {
            LOG.error("Error retrieving field value :" + field, ex);
        }
        return settingKey;
    }

}
