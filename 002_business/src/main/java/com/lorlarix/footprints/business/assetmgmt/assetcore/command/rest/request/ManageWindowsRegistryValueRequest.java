/*
 * Jackson-mapped body with four string properties, path, name, type and value, which are written
 * in that order. Null properties are left out of the JSON, and unknown properties in incoming JSON
 * are skipped rather than failing the read.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Body of the creation of a registry value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"path", "name", "type", "value"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageWindowsRegistryValueRequest {

    // Each field and its getter and setter carry the same @JsonProperty name, so a rename has to
    // change all three to keep a single JSON key.
    @JsonProperty("path")
    private String _path;
    @JsonProperty("name")
    private String _name;
    @JsonProperty("type")
    private String _type;
    @JsonProperty("value")
    private String _value;

    @JsonProperty("path")
    public String getPath() {
        return _path;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        _path = path;
    }

    @JsonProperty("name")
    public String getName() {
        return _name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        _name = name;
    }

    @JsonProperty("type")
    public String getType() {
        return _type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        _type = type;
    }

    @JsonProperty("value")
    public String getValue() {
        return _value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        _value = value;
    }
}
