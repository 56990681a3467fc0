package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsRegistryKeysResponseDocument {

    private GetWindowsRegistryKeysResponse _getWindowsRegistryKeysResponse;

    public GetWindowsRegistryKeysResponse getGetWindowsRegistryKeysResponse() {
        return _getWindowsRegistryKeysResponse;
    }

    public static class GetWindowsRegistryKeysResponse {

        private final List<String> _keysList = new ArrayList<String>();

        public List<String> getKeysList() {
            return _keysList;
        }
    }
}
