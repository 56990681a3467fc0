/*
 * Describes one report type as a serializable bean: name, description and notes with their
 * localized forms, display order, owning group id, and maps of properties, parameters and SQL
 * chunks. The setters store the maps as given, so a caller that later changes a map also changes
 * the type. getPropertyValue is the only logic, reading one property's value without failing when
 * the map is unset.
 */
package com.lorlarix.footprints.analytics.pojo;

import java.io.Serializable;
import java.util.Map;

/**
 * A type of report: its properties, parameters and SQL chunks.
 */
public class ReportType implements Serializable {

    private static final long serialVersionUID = -3464033359480874535L;

    private Long _id;
    private String _name;
    private String _description;
    private String _localizedDescription;
    private String _notes;
    private String _localizedNotes;
    private Integer _order;
    /**
     * Links the type to its group by id only; no ReportGroup object is held.
     */
    private Long _reportGroupId;
    private Map<String, ReportProperty> _properties;
    private Map<String, ReportParameter> _parameters;
    private Map<String, String> _sqlChunks;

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

    public String getNotes() {
        return _notes;
    }

    public void setNotes(String notes) {
        _notes = notes;
    }

    public String getLocalizedNotes() {
        return _localizedNotes;
    }

    public void setLocalizedNotes(String localizedNotes) {
        _localizedNotes = localizedNotes;
    }

    public Integer getOrder() {
        return _order;
    }

    public void setOrder(Integer order) {
        _order = order;
    }

    public Long getReportGroupId() {
        return _reportGroupId;
    }

    public void setReportGroupId(Long reportGroupId) {
        _reportGroupId = reportGroupId;
    }

    public Map<String, ReportProperty> getProperties() {
        return _properties;
    }

    public void setProperties(Map<String, ReportProperty> properties) {
        _properties = properties;
    }

    public Map<String, ReportParameter> getParameters() {
        return _parameters;
    }

    public void setParameters(Map<String, ReportParameter> parameters) {
        _parameters = parameters;
    }

    public Map<String, String> getSqlChunks() {
        return _sqlChunks;
    }

    public void setSqlChunks(Map<String, String> sqlChunks) {
        _sqlChunks = sqlChunks;
    }

    /**
     * The value of the property, or null when the type has no such property.
     */
    public String getPropertyValue(String name) {
        // Both checks are needed: the map may never have been set, and a set map may lack the
        // name. Either case gives null instead of a NullPointerException.
        ReportProperty property = _properties == null ? null : _properties.get(name);
        // For example, with properties holding "color" mapped to a ReportProperty whose value is
        // "blue", getPropertyValue("color") gives "blue" and getPropertyValue("size") gives null.
        // A property that is present with a null value also gives null, so callers cannot tell it
        // apart from a missing property.
        return property == null ? null : property.getValue();
    }
}
