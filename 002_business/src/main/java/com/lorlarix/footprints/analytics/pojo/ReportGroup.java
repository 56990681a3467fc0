/*
 * Describes a report group as a serializable bean: id, name, display order, a description with its
 * localized form, and a map of named ReportProperty values. All setters store what they receive
 * without copying or checking it.
 */
package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * A group of report types.
 */
public class ReportGroup implements Serializable {

    private static final long serialVersionUID = 1114325341950426954L;

    private Long _id;
    private String _name;
    private String _description;
    /**
     * Kept next to _description, so both the raw text and the localized text are available.
     */
    private String _localizedDescription;
    /**
     * An Integer, so a group may have no order; code that sorts by it must handle null.
     */
    private Integer _order;
    private Map<String, ReportProperty> _properties;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getLocalizedDescription() {
        return _localizedDescription;
    }

    public void setLocalizedDescription(String localizedDescription) {
        _localizedDescription = localizedDescription;
    }

    public Integer getOrder() {
        return _order;
    }

    public void setOrder(Integer order) {
        _order = order;
    }

    public Map<String, ReportProperty> getProperties() {
        return _properties;
    }

    public void setProperties(Map<String, ReportProperty> properties) {
        _properties = properties;
    }
}
