/*
 * Models one configuration setting: its key, display data, value type code, category,
 * allowed-values list, list type and set of default values, plus the per-owner values stored for
 * it. Callers pick from that values list by owner id, the system owner through getDefaultValues or
 * any owner through getSelectedValues. updateSetting copies another instance's descriptive fields
 * into this one, adds allowed values this one lacks and makes the default-value set match the
 * other's, returning whether it did anything. makeLiteCopy gives a copy with an empty values list.
 * Equality and hash code use key, category, type code, display name, default values, mapped-values
 * flag and description, never the id or the values.
 */
package com.lorlarix.footprints.core.domain.core;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class ConfigurationSetting implements DomainObject {

    private static final long serialVersionUID = -3847910442288842771L;

    private Long _id;
    /**
     * Starts as an empty mutable set so merges can add to it at once; the setter may replace it,
     * and getDefaultConfigurationSettingValues hands out this same instance.
     */
    private Set<DefaultConfigurationSettingValue> _defaultConfigurationSettingValues = new HashSet<>();
    private String _key;
    private String _specificationClassName;
    private String _displayName;
    private List<ConfigurationSettingValue> _values;
    private ConfigurationCategory _configurationCategory;
    /**
     * Expected to be one of S, T, L, D, R, A, B or I, which getConfigurationValueTypeCode maps to
     * an enum constant; any other character, including the char default of a setting whose code
     * was never set, makes that method throw.
     */
    private char _valueTypeCode;

    private ConfigurationAllowedValuesList _allowedValuesList;

    private ConfigurationListType _listType;
    private String _description;
    private Boolean _containsMappedValues;

    @Override
    public Long getId() {
        return _id;
    }

    private void setId(final Long id) {
        _id = id;
    }

    public String getKey() {
        return _key;
    }

    private void setKey(final String key) {
        _key = key;
    }

    public String getSpecificationClassName() {
        return _specificationClassName;
    }

    public void setSpecificationClassName(String specificationClassName) {
        _specificationClassName = specificationClassName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    private void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public List<ConfigurationSettingValue> getValues() {
        return _values;
    }

    private void setValues(List<ConfigurationSettingValue> values) {
        _values = values;
    }

    public ConfigurationCategory getConfigurationCategory() {
        return _configurationCategory;
    }

    private void setConfigurationCategory(ConfigurationCategory category) {
        _configurationCategory = category;
    }

    public char getValueTypeCode() {
        return _valueTypeCode;
    }

    public void setValueTypeCode(char valueTypeCode) {
        _valueTypeCode = valueTypeCode;
    }

    public ConfigurationAllowedValuesList getAllowedValuesList() {
        return _allowedValuesList;
    }

    private void setAllowedValuesList(ConfigurationAllowedValuesList valueList) {
        _allowedValuesList = valueList;
    }

    public ConfigurationListType getListType() {
        return _listType;
    }

    private void setListType(ConfigurationListType listType) {
        _listType = listType;
    }

    public String getDescription() {
        return _description;
    }

    private void setDescription(String description) {
        _description = description;
    }

    /**
     * Reading this writes FALSE into the field when it is null, so a getter call can change what
     * equals and hashCode see: a setting holding null and one holding FALSE compare unequal until
     * the null one is read.
     */
    public Boolean isContainsMappedValues() {
        if (_containsMappedValues == null) {
            _containsMappedValues = Boolean.FALSE;
        }
        return _containsMappedValues;
    }

    public void setContainsMappedValues(Boolean containsMappedValues) {
        _containsMappedValues = containsMappedValues;
    }

    protected ConfigurationSetting() {
    	_values = new ArrayList<>();
    }

    /**
     * Used by makeLiteCopy: the default-value set, allowed-values list and category are shared by
     * reference, so changing the set through either setting shows in both, while the values list
     * is a new empty one.
     */
    private ConfigurationSetting(final ConfigurationSetting s) {
        _id = s._id;
        _key = s._key;
        _displayName = s._displayName;
        _configurationCategory = s._configurationCategory;
        _valueTypeCode = s._valueTypeCode;
        _allowedValuesList = s._allowedValuesList;
        _listType = s._listType;
        _description = s._description;
        _containsMappedValues = s._containsMappedValues;
        _defaultConfigurationSettingValues = s._defaultConfigurationSettingValues;
        _values = new ArrayList<>(0);
    }

    public static ConfigurationSetting createConfigurationSetting(String settingKey) {
        ConfigurationSetting cs = new ConfigurationSetting();
        cs.setKey(settingKey);
        return cs;
    }

    /**
     * Keeps values whose owner id equals the system owner id; each value must carry a non-null
     * owner id, since unboxing a null one throws NullPointerException. Returns a new list, empty
     * when none match.
     */
    public List<ConfigurationSettingValue> getDefaultValues() {
        List<ConfigurationSettingValue> defaultvalues = new ArrayList<>();
        for (ConfigurationSettingValue value : _values) {
            if (value.getOwnerId().longValue()
                    == com.lorlarix.footprints.core.systemconfiguration.OwnerId.SYSTEM.longValue()) {
                defaultvalues.add(value);
            }
        }
        return defaultvalues;
    }

    public List<ConfigurationSettingValue> getSelectedValues(final Long ownerId) {
        Validate.notNull(ownerId, "ownerId is null");
        // The empty case returns an immutable list, so callers must not add to the result when
        // there are no values; otherwise a new mutable list of the values whose owner id equals
        // ownerId comes back.
        if (_values.isEmpty()) {
            return Collections.emptyList();
        }
        List<ConfigurationSettingValue> selectedValues = new ArrayList<>();
        for (ConfigurationSettingValue value : _values) {
            if (value.getOwnerId().longValue() == ownerId.longValue()) {
                selectedValues.add(value);
            }
        }
        return selectedValues;
    }

    /**
     * @see #getValueTypeCode()
     */
    public ConfigurationValueTypeCode getConfigurationValueTypeCode() {
        // Maps the stored character to the enum, for example 'R' to Real; each letter is the first
        // letter of the constant's name, the same rule ConfigurationSettingValue uses when it
        // builds its code.
        if ('S' == _valueTypeCode) {
            return ConfigurationValueTypeCode.String;
        } else if ('T' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Text;
        } else if ('L' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Long;
        } else if ('D' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Date;
        } else if ('R' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Real;
        } else if ('A' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Any;
        } else if ('B' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Boolean;
        } else if ('I' == _valueTypeCode) {
            return ConfigurationValueTypeCode.Integer;
        }

        throw new IllegalArgumentException("Unsupported value type code.");
    }

    /**
     * Returns the first value whose owner id and owner type both match; a null valueMapKey skips
     * the map-key test, so it can return a mapped value, while a non-null key must equal the
     * value's key. Null when nothing matches.
     */
    private ConfigurationSettingValue getConfigurationSettingValue(final Long ownerId, final ConfigurationOwnerType ownerType,
            final String valueMapKey) {
        Validate.notNull(ownerId, "ownerId is null");
        Validate.notNull(ownerType, "ownerType is null");

        for (final ConfigurationSettingValue value : _values) {
            if (value.getOwnerId().longValue() == ownerId.longValue()
                    && value.getOwnerType() == ownerType) {
                if ((valueMapKey == null) || valueMapKey.equals(value.getValueMapKey())) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Appends without checking for duplicates and without setting the value's back reference to
     * this setting.
     */
    protected void addValue(final ConfigurationSettingValue value) {
    	_values.add(value);
    }

    /**
     * Only flags the value: it stays in the values list, and markForDeletion leaves system-owned
     * values and values with no owner id unflagged.
     */
    public void removeValue(final ConfigurationSettingValue value) {
        Validate.notNull(value, "value is null");
        value.markForDeletion();
    }

    /**
     * This creates a copy of some of the fields in
     * ConfigurationSetting but most importantly the values field
     * is left empty.
     *
     * @return a new instance of ConfigurationSetting removing values field.
     */
    public ConfigurationSetting makeLiteCopy() {
        return new ConfigurationSetting(this);
    }

    /**
     * Returns false and changes nothing when s equals this setting; because equality ignores list
     * type and allowed values, a difference only in those is not copied. Otherwise display name,
     * list type, description, mapped flag and type code are overwritten, allowed values merged and
     * default values synced, then true is returned; id, key, category, specification class name
     * and values stay as they are.
     */
    public boolean updateSetting(final ConfigurationSetting s) {

        if (equals(s)) {
            return false;
    	}

        _displayName = s._displayName;

        _listType = s._listType;
        _description = s._description;
        _containsMappedValues = s._containsMappedValues;

        _valueTypeCode = s._valueTypeCode;

        // Allowed values are only ever added, matched by value, so entries missing from s are
        // kept. A new entry is the object from s itself, moved to this list.
        // A setting without its own list takes the list instance from s.
        if (s.getAllowedValuesList() != null && _allowedValuesList == null) {
            _allowedValuesList = s.getAllowedValuesList();
        } else if (s.getAllowedValuesList() != null) {

            for (final ConfigurationAllowedValue copyAllowedValue : s.getAllowedValuesList().getAllowedValues()) {

                boolean found = false;

                for (final ConfigurationAllowedValue allowedValue : _allowedValuesList.getAllowedValues()) {

                    if (allowedValue.getValue().equals(copyAllowedValue.getValue())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // The entry is repointed to this setting's list before being added, so it now
                    // belongs to this list rather than to the one in s.
                    copyAllowedValue.setAllowedValuesList(_allowedValuesList);
                    _allowedValuesList.addAllowedValue(copyAllowedValue);
                }
            }
        }

        mergeDefaultConfigurationSettingValues(s);

        return true;
    }

    /**
     * Makes this setting's default-value set hold the same elements as the one in s, matched by
     * equals, without replacing the set: with target {a, b} and source {b, c}, the intersection is
     * {b}, c is added and a removed, leaving {b, c} where b is still this set's instance.
     */
    private void mergeDefaultConfigurationSettingValues(final ConfigurationSetting s) {

        final Set<DefaultConfigurationSettingValue> targetDefaultConfigurationSettingValues =
                this.getDefaultConfigurationSettingValues();

        final Set<DefaultConfigurationSettingValue> sourceDefaultConfigurationSettingValues =
                s.getDefaultConfigurationSettingValues();

        final Sets.SetView<DefaultConfigurationSettingValue> targetIntersection =
                Sets.intersection(targetDefaultConfigurationSettingValues,
                        sourceDefaultConfigurationSettingValues);

        // Both differences are copied into new sets before the target changes, because Guava's
        // intersection and difference are live views over the target and would shift while addAll
        // and removeAll run.
        final Set<DefaultConfigurationSettingValue> addedDefaultConfigSettings =
                new HashSet<>(Sets.difference(sourceDefaultConfigurationSettingValues, targetIntersection));

        final Set<DefaultConfigurationSettingValue> removedDefaultConfigSettings =
                new HashSet<>(Sets.difference(targetDefaultConfigurationSettingValues, targetIntersection));

        targetDefaultConfigurationSettingValues.addAll(addedDefaultConfigSettings);
        targetDefaultConfigurationSettingValues.removeAll(removedDefaultConfigSettings);
    }

    public Set<DefaultConfigurationSettingValue> getDefaultConfigurationSettingValues() {
        return _defaultConfigurationSettingValues;
    }

    public void setDefaultConfigurationSettingValues(
            Set<DefaultConfigurationSettingValue> defaultConfigurationSettingValues) {
        _defaultConfigurationSettingValues = defaultConfigurationSettingValues;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, keeping the two consistent; the mutable
        // default-value set is one of them, so a setting's hash changes whenever that set does.
        return new HashCodeBuilder()
                .append(_key)
                .append(_configurationCategory)
                .append(_valueTypeCode)
                .append(_displayName)
                .append(_defaultConfigurationSettingValues)
                .append(_containsMappedValues)
                .append(_description)
                .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || (obj instanceof ConfigurationSetting && equals((ConfigurationSetting)obj));
    }

    /**
     * The values list is left out, so ConfigurationSettingValue's equals, which compares its
     * setting, does not loop back through the values.
     */
    private boolean equals(final ConfigurationSetting object) {
        return new EqualsBuilder()
            .append(_key, object._key)
            .append(_configurationCategory, object._configurationCategory)
            .append(_valueTypeCode, object._valueTypeCode)
            .append(_displayName, object._displayName)
            .append(_defaultConfigurationSettingValues, object._defaultConfigurationSettingValues)
            .append(_containsMappedValues, object._containsMappedValues)
            .append(_description, object._description)
            .isEquals();
  }
}
