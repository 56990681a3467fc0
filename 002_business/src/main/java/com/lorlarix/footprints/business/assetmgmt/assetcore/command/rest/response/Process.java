/*
 * Holds one entry of the Values array in GetProcessesResponse: owner, name, path, two CPU figures,
 * id, parent id, two memory figures and thread count, each bound to its Process* JSON key on both
 * the field and its accessors. Nulls are left out when written, and present keys follow the order
 * list's sequence. Unlike the other entry classes here it carries no ignoreUnknown setting, so
 * with Jackson's default settings any extra key in a process entry makes the read fail.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"ProcessOwner", "ProcessName", "ProcessPath", "ProcessTotalCpu", "ProcessCurrentCpu", "ProcessID", "ProcessParentID", "ProcessMemoryVirtual", "ProcessMemoryUsed", "ProcessThreadsCount"})
public class Process {

    @JsonProperty("ProcessOwner")
    private String _processOwner;
    @JsonProperty("ProcessName")
    private String _processName;
    @JsonProperty("ProcessPath")
    private String _processPath;
    // Held as text while ProcessCurrentCpu is an Integer, so the two CPU figures cannot be
    // compared without parsing this one first.
    @JsonProperty("ProcessTotalCpu")
    private String _processTotalCpu;
    @JsonProperty("ProcessCurrentCpu")
    private Integer _processCurrentCpu;
    // The id and parent id are strings, so matching a child to its parent is a string comparison,
    // with no numeric parsing.
    @JsonProperty("ProcessID")
    private String _processID;
    @JsonProperty("ProcessParentID")
    private String _processParentID;
    // Integer holds at most 2,147,483,647; a larger memory figure in the JSON makes Jackson reject
    // the value instead of wrapping it.
    @JsonProperty("ProcessMemoryVirtual")
    private Integer _processMemoryVirtual;
    @JsonProperty("ProcessMemoryUsed")
    private Integer _processMemoryUsed;
    // A wrapper type, so a missing thread count is null, not zero, and is then omitted on output.
    @JsonProperty("ProcessThreadsCount")
    private Integer _processThreadsCount;

    @JsonProperty("ProcessOwner")
    public String getProcessOwner() {
        return _processOwner;
    }

    @JsonProperty("ProcessOwner")
    public void setProcessOwner(String processOwner) {
        _processOwner = processOwner;
    }

    @JsonProperty("ProcessName")
    public String getProcessName() {
        return _processName;
    }

    @JsonProperty("ProcessName")
    public void setProcessName(String processName) {
        _processName = processName;
    }

    @JsonProperty("ProcessPath")
    public String getProcessPath() {
        return _processPath;
    }

    @JsonProperty("ProcessPath")
    public void setProcessPath(String processPath) {
        _processPath = processPath;
    }

    @JsonProperty("ProcessTotalCpu")
    public String getProcessTotalCpu() {
        return _processTotalCpu;
    }

    @JsonProperty("ProcessTotalCpu")
    public void setProcessTotalCpu(String processTotalCpu) {
        _processTotalCpu = processTotalCpu;
    }

    @JsonProperty("ProcessCurrentCpu")
    public Integer getProcessCurrentCpu() {
        return _processCurrentCpu;
    }

    @JsonProperty("ProcessCurrentCpu")
    public void setProcessCurrentCpu(Integer processCurrentCpu) {
        _processCurrentCpu = processCurrentCpu;
    }

    @JsonProperty("ProcessID")
    public String getProcessID() {
        return _processID;
    }

    @JsonProperty("ProcessID")
    public void setProcessID(String processID) {
        _processID = processID;
    }

    @JsonProperty("ProcessParentID")
    public String getProcessParentID() {
        return _processParentID;
    }

    @JsonProperty("ProcessParentID")
    public void setProcessParentID(String processParentID) {
        _processParentID = processParentID;
    }

    @JsonProperty("ProcessMemoryVirtual")
    public Integer getProcessMemoryVirtual() {
        return _processMemoryVirtual;
    }

    @JsonProperty("ProcessMemoryVirtual")
    public void setProcessMemoryVirtual(Integer processMemoryVirtual) {
        _processMemoryVirtual = processMemoryVirtual;
    }

    @JsonProperty("ProcessMemoryUsed")
    public Integer getProcessMemoryUsed() {
        return _processMemoryUsed;
    }

    @JsonProperty("ProcessMemoryUsed")
    public void setProcessMemoryUsed(Integer processMemoryUsed) {
        _processMemoryUsed = processMemoryUsed;
    }

    @JsonProperty("ProcessThreadsCount")
    public Integer getProcessThreadsCount() {
        return _processThreadsCount;
    }

    @JsonProperty("ProcessThreadsCount")
    public void setProcessThreadsCount(Integer processThreadsCount) {
        _processThreadsCount = processThreadsCount;
    }
}
