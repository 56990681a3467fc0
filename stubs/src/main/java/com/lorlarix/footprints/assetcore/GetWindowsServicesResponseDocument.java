package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsServicesResponseDocument {

    private GetWindowsServicesResponse _getWindowsServicesResponse;

    public GetWindowsServicesResponse getGetWindowsServicesResponse() {
        return _getWindowsServicesResponse;
    }

    public static class GetWindowsServicesResponse {

        private final List<WindowsService> _serviceList = new ArrayList<WindowsService>();
        private int _totalCount;

        public List<WindowsService> getServiceList() {
            return _serviceList;
        }

        public int getTotalCount() {
            return _totalCount;
        }
    }
}
