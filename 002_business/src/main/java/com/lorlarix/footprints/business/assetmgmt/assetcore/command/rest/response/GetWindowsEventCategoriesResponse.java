/*
 * Reply whose Values array is read into EventCategory records; its order list puts Values before
 * the inherited ErrorCode, and keys it does not know are skipped.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"Values", "ErrorCode"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWindowsEventCategoriesResponse extends GenericRestResponse {

    // Empty by default, so a missing Values key gives an empty list rather than null.
    @JsonProperty("Values")
    private List<EventCategory> _categories = new ArrayList<EventCategory>();

    @JsonProperty("Values")
    public List<EventCategory> getCategories() {
        return _categories;
    }

    @JsonProperty("Values")
    public void setCategories(List<EventCategory> categories) {
        _categories = categories;
    }

}
