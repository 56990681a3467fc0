/*
 * Reply with the Values list of Event records plus Offset, Count, NtEventIndex and Total integers,
 * all copied from the JSON as sent with no check that Count or Total matches the list size. Its
 * own order list replaces the inherited one, writing ErrorCode after Values, with the unlisted
 * fault and Result following.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"Offset", "Count", "NtEventIndex", "Total", "Values", "ErrorCode"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWindowsEventsResponse extends GenericRestResponse {

    // Integer wrappers let every paging field be absent: each stays null and is then left out on
    // output.
    @JsonProperty("Offset")
    private Integer _offset;
    @JsonProperty("Count")
    private Integer _count;
    @JsonProperty("NtEventIndex")
    private Integer _ntEventIndex;
    @JsonProperty("Total")
    private Integer _total;
    // Defaults to an empty list, so iterating getEvents() on a reply without Values sees no
    // elements.
    @JsonProperty("Values")
    private List<Event> _events = new ArrayList<Event>();

    @JsonProperty("Offset")
    public Integer getOffset() {
        return _offset;
    }

    @JsonProperty("Offset")
    public void setOffset(Integer offset) {
        _offset = offset;
    }

    @JsonProperty("Count")
    public Integer getCount() {
        return _count;
    }

    @JsonProperty("Count")
    public void setCount(Integer count) {
        _count = count;
    }

    @JsonProperty("NtEventIndex")
    public Integer getNtEventIndex() {
        return _ntEventIndex;
    }

    @JsonProperty("NtEventIndex")
    public void setNtEventIndex(Integer ntEventIndex) {
        _ntEventIndex = ntEventIndex;
    }

    @JsonProperty("Total")
    public Integer getTotal() {
        return _total;
    }

    @JsonProperty("Total")
    public void setTotal(Integer total) {
        _total = total;
    }

    @JsonProperty("Values")
    public List<Event> getEvents() {
        return _events;
    }

    @JsonProperty("Values")
    public void setEvents(List<Event> events) {
        _events = events;
    }
}
