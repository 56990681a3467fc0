/*
 * Reply holding a Total count and a Values array of this package's Process records, which shadow
 * java.lang.Process, besides the shared ErrorCode, fault and Result fields.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"Total", "Values"})
public class GetProcessesResponse extends GenericRestResponse {

    @JsonProperty("Total")
    private Integer _total;
    // Starts empty, so a reply without Values still yields a list; a JSON null or
    // setProcesses(null) replaces it with null.
    @JsonProperty("Values")
    private List<Process> _processes = new ArrayList<Process>();

    @JsonProperty("Total")
    public Integer getTotal() {
        return _total;
    }

    @JsonProperty("Total")
    public void setTotal(Integer total) {
        _total = total;
    }

    @JsonProperty("Values")
    public List<Process> getProcesses() {
        return _processes;
    }

    @JsonProperty("Values")
    public void setProcesses(List<Process> processes) {
        _processes = processes;
    }
}
