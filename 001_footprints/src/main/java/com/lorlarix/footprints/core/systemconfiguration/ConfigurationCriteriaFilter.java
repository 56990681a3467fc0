/*
 * Holds a key, area and category as one serializable value for filtering configuration settings.
 * Only the constructor checks the three values; the setters store whatever they receive, so a null
 * or empty value can still be set after construction.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;

final class ConfigurationCriteriaFilter implements Serializable {
    private static final long serialVersionUID = -8858715627510487835L;

    private String _key;

    private ConfigurationAreaType _area;

    private ConfigurationCategoryType _category;

    public String getKey() {
        return _key;
    }

    public void setKey(final String key) {
        _key = key;
    }

    public ConfigurationAreaType getArea() {
        return _area;
    }

    public void setArea(final ConfigurationAreaType area) {
        _area = area;
    }

    public ConfigurationCategoryType getCategory() {
        return _category;
    }

    public void setCategory(final ConfigurationCategoryType category) {
        _category = category;
    }

    ConfigurationCriteriaFilter(final String key,
                                final ConfigurationAreaType area,
                                final ConfigurationCategoryType category) {

        // Validate.notEmpty throws NullPointerException for a null key and
        // IllegalArgumentException for an empty one, while a blank key such as " " passes.
        Validate.notEmpty(key, "key is null");
        Validate.notNull(area, "area is null");
        Validate.notNull(category, "category is null");

        _area = area;
        _category = category;
        _key = key;
    }
}
