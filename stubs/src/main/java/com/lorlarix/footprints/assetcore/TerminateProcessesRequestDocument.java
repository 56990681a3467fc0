package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class TerminateProcessesRequestDocument {

    private TerminateProcessesRequest _terminateProcessesRequest;

    public TerminateProcessesRequest addNewTerminateProcessesRequest() {
        _terminateProcessesRequest = new TerminateProcessesRequest();
        return _terminateProcessesRequest;
    }

    public static final class Factory {

        public static TerminateProcessesRequestDocument newInstance() {
            return new TerminateProcessesRequestDocument();
        }
    }

    public static class TerminateProcessesRequest {

        private final List<String> _idList = new ArrayList<String>();

        public List<String> getIdList() {
            return _idList;
        }
    }
}
