package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetProcessesRequestDocument {

    private GetProcessesRequest _getProcessesRequest;

    public GetProcessesRequest addNewGetProcessesRequest() {
        _getProcessesRequest = new GetProcessesRequest();
        return _getProcessesRequest;
    }

    public static final class Factory {

        public static GetProcessesRequestDocument newInstance() {
            return new GetProcessesRequestDocument();
        }
    }

    public static class GetProcessesRequest {

        private Paging _paging;

        public Paging addNewPaging() {
            _paging = new Paging();
            return _paging;
        }

        public void setPaging(Paging value) {
            _paging = value;
        }
    }
}
