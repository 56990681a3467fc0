package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsServicesRequestDocument {

    private GetWindowsServicesRequest _getWindowsServicesRequest;

    public GetWindowsServicesRequest addNewGetWindowsServicesRequest() {
        _getWindowsServicesRequest = new GetWindowsServicesRequest();
        return _getWindowsServicesRequest;
    }

    public static final class Factory {

        public static GetWindowsServicesRequestDocument newInstance() {
            return new GetWindowsServicesRequestDocument();
        }
    }

    public static class GetWindowsServicesRequest {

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
