package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsEventCategoriesRequestDocument {

    private GetWindowsEventCategoriesRequest _getWindowsEventCategoriesRequest;

    public GetWindowsEventCategoriesRequest addNewGetWindowsEventCategoriesRequest() {
        _getWindowsEventCategoriesRequest = new GetWindowsEventCategoriesRequest();
        return _getWindowsEventCategoriesRequest;
    }

    public static final class Factory {

        public static GetWindowsEventCategoriesRequestDocument newInstance() {
            return new GetWindowsEventCategoriesRequestDocument();
        }
    }

    public static class GetWindowsEventCategoriesRequest {
    }
}
