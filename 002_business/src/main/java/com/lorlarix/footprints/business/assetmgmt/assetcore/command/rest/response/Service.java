/*
 * Holds one service entry exchanged as JSON with seven string properties. Jackson binds each JSON
 * key to a private field through matching @JsonProperty names on the field, getter and setter.
 * Null properties are left out when the object is written. Unknown keys in incoming JSON are
 * skipped instead of causing an error. Keys are written in the fixed order listed on the class.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Because of NON_NULL, an instance with only the name set serializes as a one-key object, and each
 * unset property is absent rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "displayName",
        "currentState",
        "binaryPath",
        "description",
        "startName",
        "startType"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Service {

    @JsonProperty("name")
    private String _name;
    @JsonProperty("displayName")
    private String _displayName;
    // The JSON key currentState maps to the field and accessors named state, so renaming either
    // side means keeping this key string in all three annotations.
    @JsonProperty("currentState")
    private String _state;
    @JsonProperty("binaryPath")
    private String _binaryPath;
    @JsonProperty("description")
    private String _description;
    @JsonProperty("startName")
    private String _startName;
    @JsonProperty("startType")
    private String _startType;

    // Each accessor repeats its field's key so that field and accessor bind to a single JSON
    // property; changing a key in one place but not the others would split it into two.
    @JsonProperty("name")
    public String getName() {
        return _name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this._name = name;
    }

    @JsonProperty("displayName")
    public String getDisplayName() {
        return _displayName;
    }

    @JsonProperty("displayName")
    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    @JsonProperty("currentState")
    public String getState() {
        return _state;
    }

    @JsonProperty("currentState")
    public void setState(String state) {
        this._state = state;
    }

    @JsonProperty("binaryPath")
    public String getBinaryPath() {
        return _binaryPath;
    }

    @JsonProperty("binaryPath")
    public void setBinaryPath(String binaryPath) {
        this._binaryPath = binaryPath;
    }

    @JsonProperty("description")
    public String getDescription() {
        return _description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this._description = description;
    }

    @JsonProperty("startName")
    public String getStartName() {
        return _startName;
    }

    @JsonProperty("startName")
    public void setStartName(String startName) {
        this._startName = startName;

    }

    @JsonProperty("startType")
    public String getStartType() {
        return _startType;
    }

    @JsonProperty("startType")
    public void setStartType(String startType) {
        this._startType = startType;
    }
}
