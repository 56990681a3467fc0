/*
 * Holds one entry of the Values array in GetWindowsEventCategoriesResponse: the name, type,
 * description and size of an event category, each bound to its NtEventCategory* JSON key on both
 * the field and its accessors. Keys are written in the listed order, null fields are omitted, and
 * keys not named here are skipped on reading.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"NtEventCategoryName", "NtEventCategoryType", "NtEventCategoryDesc", "NtEventCategorySize"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCategory {

    @JsonProperty("NtEventCategoryName")
    private String _ntEventCategoryName;
    @JsonProperty("NtEventCategoryType")
    private String _ntEventCategoryType;
    // Bound to the short key NtEventCategoryDesc; the order list must use the same short name to
    // place it.
    @JsonProperty("NtEventCategoryDesc")
    private String _ntEventCategoryDesc;
    // A wrapper Integer, so an absent size reads as null rather than 0 and is then not written
    // out.
    @JsonProperty("NtEventCategorySize")
    private Integer _ntEventCategorySize;

    @JsonProperty("NtEventCategoryName")
    public String getNtEventCategoryName() {
        return _ntEventCategoryName;
    }

    @JsonProperty("NtEventCategoryName")
    public void setNtEventCategoryName(String ntEventCategoryName) {
        _ntEventCategoryName = ntEventCategoryName;
    }

    @JsonProperty("NtEventCategoryType")
    public String getNtEventCategoryType() {
        return _ntEventCategoryType;
    }

    @JsonProperty("NtEventCategoryType")
    public void setNtEventCategoryType(String ntEventCategoryType) {
        _ntEventCategoryType = ntEventCategoryType;
    }

    @JsonProperty("NtEventCategoryDesc")
    public String getNtEventCategoryDesc() {
        return _ntEventCategoryDesc;
    }

    @JsonProperty("NtEventCategoryDesc")
    public void setNtEventCategoryDesc(String ntEventCategoryDesc) {
        _ntEventCategoryDesc = ntEventCategoryDesc;
    }

    @JsonProperty("NtEventCategorySize")
    public Integer getNtEventCategorySize() {
        return _ntEventCategorySize;
    }

    @JsonProperty("NtEventCategorySize")
    public void setNtEventCategorySize(Integer ntEventCategorySize) {
        _ntEventCategorySize = ntEventCategorySize;
    }
}
