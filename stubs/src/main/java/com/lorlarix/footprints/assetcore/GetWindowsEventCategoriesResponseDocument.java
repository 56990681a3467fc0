package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsEventCategoriesResponseDocument {

    private GetWindowsEventCategoriesResponse _getWindowsEventCategoriesResponse;

    public GetWindowsEventCategoriesResponse getGetWindowsEventCategoriesResponse() {
        return _getWindowsEventCategoriesResponse;
    }

    public static class GetWindowsEventCategoriesResponse {

        private final List<WindowsEventCategory> _windowseventcategoryList = new ArrayList<WindowsEventCategory>();

        public List<WindowsEventCategory> getWindowseventcategoryList() {
            return _windowseventcategoryList;
        }
    }
}
