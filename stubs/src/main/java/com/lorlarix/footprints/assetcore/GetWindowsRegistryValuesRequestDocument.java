package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsRegistryValuesRequestDocument {

    private GetWindowsRegistryValuesRequest _getWindowsRegistryValuesRequest;

    public GetWindowsRegistryValuesRequest addNewGetWindowsRegistryValuesRequest() {
        _getWindowsRegistryValuesRequest = new GetWindowsRegistryValuesRequest();
        return _getWindowsRegistryValuesRequest;
    }

    public GetWindowsRegistryValuesRequest getGetWindowsRegistryValuesRequest() {
        return _getWindowsRegistryValuesRequest;
    }

    public static final class Factory {

        public static GetWindowsRegistryValuesRequestDocument newInstance() {
            return new GetWindowsRegistryValuesRequestDocument();
        }
    }

    public static class GetWindowsRegistryValuesRequest {

        private WindowsRegistryKey _key;

        public WindowsRegistryKey addNewKey() {
            _key = new WindowsRegistryKey();
            return _key;
        }

        public WindowsRegistryKey getKey() {
            return _key;
        }
    }
}
