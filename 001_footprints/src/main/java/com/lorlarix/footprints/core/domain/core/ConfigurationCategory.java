/*
 * Ties a configuration category type to the configuration area it belongs to, along with a
 * free-text description and an id. Equality and hashing use the id, area and category type but not
 * the description, so two instances that differ only in description compare equal.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines the categories of configuration settings.
 * 
 */
public final class ConfigurationCategory implements DomainObject {

    private final static long serialVersionUID = 2608309410115076925L;

    private Long _id;

    @Override
    public Long getId() {
        return _id;
    }

    private void setId(Long id) {
        _id = id;
    }

    /**
     * Description of the category.
     */
    private String _description;

    public String getDescription() {
        return _description;
    }

    private void setDescription(String description) {
        _description = description;
    }

    /**
     * The configuration area to which the category is linked to.
     */
    private ConfigurationAreaType _area;

    public ConfigurationAreaType getArea() {
        return _area;
    }

    /**
     * This is the only public setter. Area takes part in hashCode, so changing it on an instance
     * already held in a hash set or used as a map key leaves it filed under its old hash.
     */
    public void setArea(ConfigurationAreaType area) {
        this._area = area;
    }

    /**
     * The configuration category assigned to the category object.
     */
    private ConfigurationCategoryType _category;

    public ConfigurationCategoryType getCategory() {
        return _category;
    }

    private void setCategory(ConfigurationCategoryType category) {
        this._category = category;
    }

    /**
     * Protected in a final class, so only code in this package or reflection can create instances.
     */
    protected ConfigurationCategory() {
    }

    @Override
    public String toString() {
        return "ConfigurationCategory [_id=" + _id + ", _description=" + _description + ", _area=" + _area + ", _category=" + _category + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_id).append(_area).append(_category).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj ||
            obj instanceof ConfigurationCategory && equals((ConfigurationCategory) obj);
    }

    private boolean equals(ConfigurationCategory object) {
        // EqualsBuilder compares each field with its own equals and treats two null ids as equal.
        // So two categories with no id and the same area and type match.
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_area, object._area)
            .append(_category, object._category)
            .isEquals();
    }
}
