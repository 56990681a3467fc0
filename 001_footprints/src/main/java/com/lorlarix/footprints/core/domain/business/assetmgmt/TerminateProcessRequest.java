package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.util.Map;

/**
 *
 * TerminateProcessRequest  
 * Request object for terminating a running process on an device (Asset)
 * 
 */
public class TerminateProcessRequest extends DirectActionRequest {

    private static final long serialVersionUID = 2739968131472406535L;

    /**
     * Map keys are unique, so each key appears once per request. The map is null until set.
     */
    private Map<String, String> _processes;

    public Map<String, String> getProcesses() {
        return _processes;
    }

    public void setProcesses(Map<String, String> processes) {
        this._processes = processes;
    }

}
