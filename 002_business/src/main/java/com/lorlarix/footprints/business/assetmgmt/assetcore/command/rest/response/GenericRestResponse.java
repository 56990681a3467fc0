/*
 * Base class of every *Response class here, holding the ErrorCode string, the nested fault object
 * and the integer Result that subclasses inherit alongside their own fields. This class orders
 * them ErrorCode, fault, Result; a subclass that declares its own order list replaces that
 * sequence.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"ErrorCode", "fault", "Result"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericRestResponse
{

    @JsonProperty("ErrorCode")
    private String _errorCode;
    // Stays null unless the JSON has a fault object; no default instance is created.
    @JsonProperty("fault")
    private Fault _fault;
    @JsonProperty("Result")
    private Integer _result;

    @JsonProperty("ErrorCode")
    public String getErrorCode() {
        return _errorCode;
    }

    @JsonProperty("ErrorCode")
    public void setErrorCode(String errorCode) {
        _errorCode = errorCode;
    }

    @JsonProperty("fault")
    public Fault getFault() {
        return _fault;
    }

    @JsonProperty("fault")
    public void setFault(Fault fault) {
        _fault = fault;
    }

    @JsonProperty("Result")
    public Integer getResult() {
        return _result;
    }

    @JsonProperty("Result")
    public void setResult(Integer result) {
        _result = result;
    }

}
