/*
 * Serializable reply holding a list of Process entries and a separate total count. The count is an
 * int that defaults to zero and is set independently, so it need not equal the list size; the list
 * stays null until set.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;
import java.util.List;

/**
 *
 * ProcessResponse  
 * Response object for all processes running on a remote Device (Asset)
 * 
 */
public class ProcessResponse implements Serializable {

    private static final long serialVersionUID = -3030128523578541727L;

    private List<Process> _processes;
    private int _totalCount;

    public List<Process> getProcesses() {
        return _processes;
    }

    public void setProcesses(List<Process> processes) {
        _processes = processes;
    }

    public int getTotalCount() {
        return _totalCount;
    }

    public void setTotalCount(int totalCount) {
        _totalCount = totalCount;
    }

}
