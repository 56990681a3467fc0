package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class CreateWindowsRegistryKeyRequestDocument {

    private CreateWindowsRegistryKeyRequest _createWindowsRegistryKeyRequest;

    public CreateWindowsRegistryKeyRequest addNewCreateWindowsRegistryKeyRequest() {
        _createWindowsRegistryKeyRequest = new CreateWindowsRegistryKeyRequest();
        return _createWindowsRegistryKeyRequest;
    }

    public CreateWindowsRegistryKeyRequest getCreateWindowsRegistryKeyRequest() {
        return _createWindowsRegistryKeyRequest;
    }

    public static final class Factory {

        public static CreateWindowsRegistryKeyRequestDocument newInstance() {
            return new CreateWindowsRegistryKeyRequestDocument();
        }
    }

    public static class CreateWindowsRegistryKeyRequest {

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
