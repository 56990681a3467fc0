package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsEventsResponseDocument {

    private GetWindowsEventsResponse _getWindowsEventsResponse;

    public GetWindowsEventsResponse getGetWindowsEventsResponse() {
        return _getWindowsEventsResponse;
    }

    public static class GetWindowsEventsResponse {

        private final List<WindowsEvent> _windowseventList = new ArrayList<WindowsEvent>();
        private int _totalCount;

        public List<WindowsEvent> getWindowseventList() {
            return _windowseventList;
        }

        public int getTotalCount() {
            return _totalCount;
        }
    }
}
