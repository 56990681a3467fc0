/*
 * Jackson-mapped session that holds only a string id. The id is omitted from output when it is
 * null, and any other property in the incoming JSON is ignored.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The session opened on a device.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session {

    @JsonProperty("id")
    private String _id;

    @JsonProperty("id")
    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        _id = id;
    }
}
