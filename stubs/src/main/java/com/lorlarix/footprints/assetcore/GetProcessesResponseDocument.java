package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetProcessesResponseDocument {

    private GetProcessesResponse _getProcessesResponse;

    public GetProcessesResponse getGetProcessesResponse() {
        return _getProcessesResponse;
    }

    public static class GetProcessesResponse {

        private final List<Process> _processList = new ArrayList<Process>();
        private int _totalCount;

        public List<Process> getProcessList() {
            return _processList;
        }

        public int getTotalCount() {
            return _totalCount;
        }
    }
}
