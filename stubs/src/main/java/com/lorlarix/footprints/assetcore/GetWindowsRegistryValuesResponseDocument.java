package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsRegistryValuesResponseDocument {

    private GetWindowsRegistryValuesResponse _getWindowsRegistryValuesResponse;

    public GetWindowsRegistryValuesResponse getGetWindowsRegistryValuesResponse() {
        return _getWindowsRegistryValuesResponse;
    }

    public static class GetWindowsRegistryValuesResponse {

        private final List<WindowsRegistryValue> _valuesList = new ArrayList<WindowsRegistryValue>();

        public List<WindowsRegistryValue> getValuesList() {
            return _valuesList;
        }
    }
}
