package com.lorlarix.footprints.business.calendar.model.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects items: by parent collection, attribute and stamp conditions; filter properties tune how
 * a processor runs it.
 */
public class ItemFilter {

    private Long _parentId;
    private final List<AttributeFilter> _attributeFilters = new ArrayList<AttributeFilter>();
    private final List<StampFilter> _stampFilters = new ArrayList<StampFilter>();
    private final Map<String, String> _filterProperties = new HashMap<String, String>();

    public Long getParentId() {
        return _parentId;
    }

    public void setParentId(Long parentId) {
        _parentId = parentId;
    }

    public List<AttributeFilter> getAttributeFilters() {
        return _attributeFilters;
    }

    public List<StampFilter> getStampFilters() {
        return _stampFilters;
    }

    /**
     * The stamp filter of the given type, or null when the filter has none.
     */
    public <T extends StampFilter> T getStampFilter(Class<T> type) {
        for (StampFilter stampFilter : _stampFilters) {
            if (type.isInstance(stampFilter)) {
                return type.cast(stampFilter);
            }
        }
        return null;
    }

    public String getFilterProperty(String key) {
        return _filterProperties.get(key);
    }

    public void setFilterProperty(String key, String value) {
        _filterProperties.put(key, value);
    }
}
