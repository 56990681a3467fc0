/*
 * Answers questions about configuration settings from two sources: the in-memory settings that
 * ConfigurationSettingValueHelper loaded per specification class, and stored setting values
 * queried through HQL. Setting lookups scan the helper's map on each call, filter by area,
 * category and key, and return distinct settings in first-found order. Value checks build an HQL
 * query whose compared property is chosen from the value type, with the value bound as a
 * parameter. Saving only persists the given values.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategory;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefaultConfigurationSettingValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Configuration settings: the settings that the specification classes declare (as {@link ConfigurationSettingValueHelper}
 * loaded them, with their default and allowed values) and the stored setting values.
 */
@Service
@Transactional
public class DefaultSystemConfigurationService implements SystemConfigurationService {

    /**
     * Both prefixes end in "v." so valueProperty can append the property to compare. For example,
     * type Long gives "... where v.longValue = :value".
     */
    private static final String VALUES_OF_SETTING = "select v.ownerId from ConfigurationSettingValue v where v.configurationSetting.id = :settingId and v.";

    private static final String VALUES_OF_TYPE = "select v.ownerId from ConfigurationSettingValue v where v.";

    @Autowired
    private DataAccessService _dataAccessService;

    @Override
    @Transactional(readOnly = true)
    public List<ConfigurationSetting> getSettings(final ConfigurationCriteria criteria) {
        Validate.notNull(criteria, "criteria is null");
        // Keyed by setting id, so a setting matched by several filters appears once, at the
        // position of its first match.
        final Map<Long, ConfigurationSetting> settings = new LinkedHashMap<>();
        for (final ConfigurationCriteriaFilter filter : criteria.getCriteraFilters()) {
            // Each filter rescans all settings, so the work grows with filters times settings.
            for (final ConfigurationSetting setting : allSettings()) {
                // A filter with a null area or category matches any, but its key must equal the
                // setting's key exactly.
                if (matches(setting, filter.getArea(), filter.getCategory()) && setting.getKey().equals(filter.getKey())) {
                    settings.put(setting.getId(), setting);
                }
            }
        }
        return new ArrayList<>(settings.values());
    }

    @Override
    public void saveValue(final ConfigurationSettingValue value) {
        Validate.notNull(value, "value is null");
        _dataAccessService.persist(value);
    }

    @Override
    public void saveValues(final Collection<ConfigurationSettingValue> values) {
        Validate.notNull(values, "values is null");
        // The collection is copied into a list before it is persisted.
        _dataAccessService.persist(new ArrayList<>(values));
    }

    @Override
    @Transactional(readOnly = true)
    public List<ConfigurationSetting> getSettings(final ConfigurationAreaType configurationArea,
            final ConfigurationCategoryType configurationCategory, final Set<String> settingKeys) {
        final Map<Long, ConfigurationSetting> settings = new LinkedHashMap<>();
        for (final ConfigurationSetting setting : allSettings()) {
            // A null or empty key set means no key filtering, so only area and category restrict
            // the result.
            if (matches(setting, configurationArea, configurationCategory)
                && (settingKeys == null || settingKeys.isEmpty() || settingKeys.contains(setting.getKey()))) {
                settings.put(setting.getId(), setting);
            }
        }
        return new ArrayList<>(settings.values());
    }

    /**
     * True when no owner but the given one stores the value in a setting of that value type.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isValueUnique(final Long ownerId, final ConfigurationValueTypeCode valueType, final Object value) {
        // Unique means the set of other owners is empty, so a value stored only by the given
        // owner, or by nobody, counts as unique.
        return findOwnerIdsByValue(ownerId, valueType, value).isEmpty();
    }

    /**
     * True when the setting of the given id (as its callers pass it) holds the value for some owner.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isValueUsed(final Long ownerId, final ConfigurationValueTypeCode valueType, final Object value) {
        // Bound as the settingId parameter; the result is true when at least one owner id row
        // matches.
        Validate.notNull(ownerId, "setting id is null");
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("settingId", ownerId);
        criteria.addQueryParameter("value", value);
        return !_dataAccessService.executeHqlQueryForObject(VALUES_OF_SETTING + valueProperty(valueType) + " = :value", criteria)
                                  .isEmpty();
    }

    /**
     * The owners other than the given one that store the value in a setting of that value type.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<Long> findOwnerIdsByValue(final Long ownerId, final ConfigurationValueTypeCode valueType, final Object value) {
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("value", value);
        // No setting filter applies here, so any setting whose value of that type equals the value
        // counts.
        final List<Long> ownerIds = _dataAccessService.executeHqlQueryForObject(VALUES_OF_TYPE + valueProperty(valueType) + " = :value",
                criteria);
        // The set removes duplicate owners, then the given owner and null owner ids are dropped.
        // For example, rows 5, 5, 7 and null with owner 5 give {7}.
        final Set<Long> others = new HashSet<>(ownerIds);
        others.remove(ownerId);
        others.remove(null);
        return others;
    }

    @Override
    public <T> Set<T> getDefaultValues(final String settingKey, final Class<? extends ConfigurationSettingsSpecification> specificationClass) {
        final ConfigurationSetting setting = getSetting(settingKey, specificationClass);
        final Set<T> values = new HashSet<>();
        // The set collapses equal default values.
        for (final DefaultConfigurationSettingValue defaultValue : setting.getDefaultConfigurationSettingValues()) {
            // Unchecked cast: a wrong T is not caught here but shows up as ClassCastException
            // where the caller uses an element.
            @SuppressWarnings("unchecked")
            final T value = (T) defaultValue.getValue();
            values.add(value);
        }
        return values;
    }

    @Override
    public Set<ConfigurationAllowedValue> getAllowedValues(final String settingKey,
            final Class<? extends ConfigurationSettingsSpecification> specificationClass) {
        final ConfigurationSetting setting = getSetting(settingKey, specificationClass);
        // A setting with no allowed-value list gives a new empty set instead of null.
        return setting.getAllowedValuesList() == null ? new HashSet<ConfigurationAllowedValue>()
                                                      : setting.getAllowedValuesList().getAllowedValues();
    }

    /**
     * The setting of the key in the specification class; an unknown class or key is refused.
     */
    private static ConfigurationSetting getSetting(final String settingKey,
            final Class<? extends ConfigurationSettingsSpecification> specificationClass) {
        // An unknown specification class gives no map, and an unknown key gives no setting. Both
        // end in RETRIEVE_ERROR with the key and class name as arguments.
        final Map<String, ConfigurationSetting> settings = ConfigurationSettingValueHelper.getSettingClassToSettingsByKey().get(specificationClass);
        final ConfigurationSetting setting = settings == null ? null : settings.get(settingKey);
        if (setting == null) {
            throw new SystemConfigurationServiceException(SystemConfigurationServiceErrorCode.RETRIEVE_ERROR,
                    new Object[] { settingKey, specificationClass == null ? null : specificationClass.getName() });
        }
        return setting;
    }

    private static List<ConfigurationSetting> allSettings() {
        final List<ConfigurationSetting> settings = new ArrayList<>();
        // Flattens the helper's per-class maps into a fresh list on each call; callers merge
        // entries that share an id.
        for (final Map<String, ConfigurationSetting> byKey : ConfigurationSettingValueHelper.getSettingClassToSettingsByKey().values()) {
            settings.addAll(byKey.values());
        }
        return settings;
    }

    private static boolean matches(final ConfigurationSetting setting, final ConfigurationAreaType area, final ConfigurationCategoryType category) {
        final ConfigurationCategory settingCategory = setting.getConfigurationCategory();
        // A setting without a category matches only when neither area nor category is requested.
        if (settingCategory == null) {
            return area == null && category == null;
        }
        // Enum identity is compared. For example, area A with a null category matches every
        // setting whose category lies in area A.
        return (area == null || area == settingCategory.getArea()) && (category == null || category == settingCategory.getCategory());
    }

    private static String valueProperty(final ConfigurationValueTypeCode valueType) {
        // A null type fails here with NullPointerException rather than inside the switch.
        Validate.notNull(valueType, "valueType is null");
        switch (valueType) {
        case Text:
            return "textValue";
        case Long:
            return "longValue";
        case Date:
            return "dateValue";
        case Real:
            return "realValue";
        case Boolean:
            return "booleanValue";
        case Integer:
            return "integerValue";
        default:
            // Any other type code compares stringValue.
            return "stringValue";
        }
    }
}
