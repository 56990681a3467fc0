/*
 * Reply holding a lowercase values array of RegistryValue records; the key differs in case from
 * the Values key of the event, category and process replies, and Jackson matches keys
 * case-sensitively by default.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"values"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWindowsRegistryValuesResponse extends GenericRestResponse {

    // Starts empty, so a missing values key yields no entries.
    @JsonProperty("values")
    private List<RegistryValue> _registryValues = new ArrayList<RegistryValue>();

    @JsonProperty("values")
    public List<RegistryValue> getRegistryValues() {
        return _registryValues;
    }

    @JsonProperty("values")
    public void setRegistryValues(List<RegistryValue> values) {
        this._registryValues = values;
    }

}
