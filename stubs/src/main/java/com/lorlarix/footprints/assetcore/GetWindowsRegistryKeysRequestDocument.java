package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class GetWindowsRegistryKeysRequestDocument {

    private GetWindowsRegistryKeysRequest _getWindowsRegistryKeysRequest;

    public GetWindowsRegistryKeysRequest addNewGetWindowsRegistryKeysRequest() {
        _getWindowsRegistryKeysRequest = new GetWindowsRegistryKeysRequest();
        return _getWindowsRegistryKeysRequest;
    }

    public GetWindowsRegistryKeysRequest getGetWindowsRegistryKeysRequest() {
        return _getWindowsRegistryKeysRequest;
    }

    public static final class Factory {

        public static GetWindowsRegistryKeysRequestDocument newInstance() {
            return new GetWindowsRegistryKeysRequestDocument();
        }
    }

    public static class GetWindowsRegistryKeysRequest {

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
