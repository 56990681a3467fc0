/*
 * Jackson-mapped registry value with name, type and data strings, written in that order. Null
 * properties are dropped on output, and unknown properties are ignored on input.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A registry value; the type is an INT_REG_* name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name", "type", "data"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistryValue {

    @JsonProperty("name")
    private String _name;
    @JsonProperty("type")
    private String _type;
    // The data stays a string whatever the type says; nothing in this class converts it, so a
    // caller has to read it according to the type name.
    @JsonProperty("data")
    private String _data;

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

    @JsonProperty("data")
    public String getData() {
        return _data;
    }

    @JsonProperty("data")
    public void setData(String data) {
        _data = data;
    }
}
