/*
 * Holds one entry of the Values array that GetWindowsEventsResponse reads, mapping seven NtEvent*
 * JSON keys onto private fields. Each field and its getter and setter carry the same @JsonProperty
 * name, so Jackson treats them as one property. The order list fixes the sequence of written keys,
 * null fields are dropped on output and unknown keys are ignored on input.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"NtEventType", "NtEventDateTime", "NtEventSource", "NtEventCatagory", "NtEventID", "NtEventUser", "NtEventDescription"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

    @JsonProperty("NtEventType")
    private String _ntEventType;
    // Kept as the raw text from the JSON; no date parsing happens here, so any format checks fall
    // to callers.
    @JsonProperty("NtEventDateTime")
    private String _ntEventDateTime;
    @JsonProperty("NtEventSource")
    private String _ntEventSource;
    // The key is spelled NtEventCatagory in the field, getter, setter and order list; changing any
    // one of them alone would split the property or stop it matching that JSON key.
    @JsonProperty("NtEventCatagory")
    private Integer _ntEventCatagory;
    // Integer rather than int, so a missing key stays null and, with NON_NULL, is left out when
    // written back.
    @JsonProperty("NtEventID")
    private Integer _ntEventID;
    @JsonProperty("NtEventUser")
    private String _ntEventUser;
    @JsonProperty("NtEventDescription")
    private String _ntEventDescription;

    @JsonProperty("NtEventType")
    public String getNtEventType() {
        return _ntEventType;
    }

    @JsonProperty("NtEventType")
    public void setNtEventType(String ntEventType) {
        _ntEventType = ntEventType;
    }

    @JsonProperty("NtEventDateTime")
    public String getNtEventDateTime() {
        return _ntEventDateTime;
    }

    @JsonProperty("NtEventDateTime")
    public void setNtEventDateTime(String ntEventDateTime) {
        _ntEventDateTime = ntEventDateTime;
    }

    @JsonProperty("NtEventSource")
    public String getNtEventSource() {
        return _ntEventSource;
    }

    @JsonProperty("NtEventSource")
    public void setNtEventSource(String ntEventSource) {
        _ntEventSource = ntEventSource;
    }

    @JsonProperty("NtEventCatagory")
    public Integer getNtEventCatagory() {
        return _ntEventCatagory;
    }

    @JsonProperty("NtEventCatagory")
    public void setNtEventCatagory(Integer ntEventCatagory) {
        _ntEventCatagory = ntEventCatagory;
    }

    @JsonProperty("NtEventID")
    public Integer getNtEventID() {
        return _ntEventID;
    }

    @JsonProperty("NtEventID")
    public void setNtEventID(Integer ntEventID) {
        _ntEventID = ntEventID;
    }

    @JsonProperty("NtEventUser")
    public String getNtEventUser() {
        return _ntEventUser;
    }

    @JsonProperty("NtEventUser")
    public void setNtEventUser(String ntEventUser) {
        _ntEventUser = ntEventUser;
    }

    @JsonProperty("NtEventDescription")
    public String getNtEventDescription() {
        return _ntEventDescription;
    }

    @JsonProperty("NtEventDescription")
    public void setNtEventDescription(String ntEventDescription) {
        _ntEventDescription = ntEventDescription;
    }
}
