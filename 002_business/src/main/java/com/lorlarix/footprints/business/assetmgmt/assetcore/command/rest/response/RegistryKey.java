/*
 * Jackson-mapped holder for one JSON object with a single name string. A null name is omitted on
 * output, and any extra properties in the incoming JSON are ignored instead of raising an error.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A registry key under the asked path.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistryKey {

    @JsonProperty("name")
    private String _name;

    @JsonProperty("name")
    public String getName() {
        return _name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        _name = name;
    }
}
