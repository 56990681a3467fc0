/*
 * Nested fault object of GenericRestResponse, carrying a numeric code and a uri under the
 * lowercase keys code and uri; null members are omitted and unrecognised keys ignored.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"code", "uri"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Fault {

    // Integer, so a fault without a code yields null instead of 0.
    @JsonProperty("code")
    private Integer _code;
    @JsonProperty("uri")
    private String _uri;

    @JsonProperty("code")
    public Integer getCode() {
        return _code;
    }

    @JsonProperty("code")
    public void setCode(Integer code) {
        _code = code;
    }

    @JsonProperty("uri")
    public String getUri() {
        return _uri;
    }

    @JsonProperty("uri")
    public void setUri(String uri) {
        _uri = uri;
    }
}
