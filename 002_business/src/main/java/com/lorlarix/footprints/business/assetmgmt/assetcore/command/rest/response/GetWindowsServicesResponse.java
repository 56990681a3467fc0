/*
 * Reply holding a lowercase total count and a services array of Service records besides the shared
 * fields; total is read as sent and not derived from the list length.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"total", "services"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWindowsServicesResponse extends GenericRestResponse {

    @JsonProperty("total")
    private Integer _total;
    // Empty by default; setServices stores the caller's list object itself, so later changes to
    // that list show through getServices.
    @JsonProperty("services")
    private List<Service> _services = new ArrayList<Service>();

    @JsonProperty("total")
    public Integer getTotal() {
        return _total;
    }

    @JsonProperty("total")
    public void setTotal(Integer total) {
        _total = total;
    }

    @JsonProperty("services")
    public List<Service> getServices() {
        return _services;
    }

    @JsonProperty("services")
    public void setServices(List<Service> services) {
        _services = services;
    }
}
