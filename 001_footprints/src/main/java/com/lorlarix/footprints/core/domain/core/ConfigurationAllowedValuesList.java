/*
 * Models the list of values that a configuration setting of a given list type is allowed to take.
 * Values are collected in a hash set through addAllowedValue, and isValidValue scans that set to
 * check a candidate. Equality and hashing use only the id and the list type, so the contents can
 * change without moving the object inside a hash-based collection.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Each (x/x,y) setting that has this list can only use values from the allowed list.
 * 
 */
public final class ConfigurationAllowedValuesList implements DomainObject {

    private final static long serialVersionUID = 5516109448872409123L;

    private Long _id;

    @Override
    public Long getId() {
        return _id;
    }

    private void setId(Long id) {
        this._id = id;
    }

    private ConfigurationListType _listType;

    public ConfigurationListType getListType() {
        return _listType;
    }

    private void setListType(ConfigurationListType listType) {
        this._listType = listType;
    }

    /**
     * Starts empty, so isValidValue returns false for any input until values are added. A
     * duplicate, judged by the element's own equals, is stored only once.
     */
    private Set<ConfigurationAllowedValue> _allowedValues = new HashSet<ConfigurationAllowedValue>();

    /**
     * Returns the set of allowed values
     */
    public Set<ConfigurationAllowedValue> getAllowedValues() {
        // Hands back the live set, so a caller that adds to or removes from it changes this list
        // directly.
        return _allowedValues;
    }

    private void setAllowedValues(Set<ConfigurationAllowedValue> allowedValues) {
        this._allowedValues = allowedValues;
    }

    protected ConfigurationAllowedValuesList() {
    }

    /**
     * Adds an allowed value
     * 
     * @param allowedValue
     */
    public void addAllowedValue(ConfigurationAllowedValue allowedValue) {
        _allowedValues.add(allowedValue);
    }

    /**
     * Returns true if the value is in the list.
     */
    public boolean isValidValue(Object value) {
        // Linear scan that stops at the first entry whose stored value equals the argument.
        for (ConfigurationAllowedValue allowedValue : getAllowedValues()) {
            if (allowedValue.getValue().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For id 7 and list type X_LIST the text reads ConfigurationAllowedValuesList[7], a
        // newline, ListType :X_LIST, a newline, and then one line per allowed value.
        sb.append("ConfigurationAllowedValuesList[" + getId() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("\n"); //$NON-NLS-1$
        sb.append("ListType :" + getListType()); //$NON-NLS-1$
        sb.append("\n"); //$NON-NLS-1$
        for (ConfigurationAllowedValue allowedValue : getAllowedValues()) {
            sb.append(allowedValue);
            sb.append("\n"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_id).append(_listType).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A list with id 3 and type CUSTOM equals any other list with id 3 and type CUSTOM,
        // whatever values each one holds.
        return this == obj || obj instanceof ConfigurationAllowedValuesList && equals((ConfigurationAllowedValuesList) obj);
    }

    private boolean equals(ConfigurationAllowedValuesList object) {
        return new EqualsBuilder().append(_id, object._id).append(_listType, object._listType).isEquals();
    }

}
