package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsEventsRequestDocument {

    private GetWindowsEventsRequest _getWindowsEventsRequest;

    public GetWindowsEventsRequest addNewGetWindowsEventsRequest() {
        _getWindowsEventsRequest = new GetWindowsEventsRequest();
        return _getWindowsEventsRequest;
    }

    public GetWindowsEventsRequest getGetWindowsEventsRequest() {
        return _getWindowsEventsRequest;
    }

    public static final class Factory {

        public static GetWindowsEventsRequestDocument newInstance() {
            return new GetWindowsEventsRequestDocument();
        }
    }

    public static class GetWindowsEventsRequest {

        private Paging _paging;
        private int _index;

        public Paging addNewPaging() {
            _paging = new Paging();
            return _paging;
        }

        public Paging getPaging() {
            return _paging;
        }

        public void setIndex(int value) {
            _index = value;
        }
    }
}
