package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class CreateWindowsRegistryValueRequestDocument {

    private CreateWindowsRegistryValueRequest _createWindowsRegistryValueRequest;

    public CreateWindowsRegistryValueRequest addNewCreateWindowsRegistryValueRequest() {
        _createWindowsRegistryValueRequest = new CreateWindowsRegistryValueRequest();
        return _createWindowsRegistryValueRequest;
    }

    public CreateWindowsRegistryValueRequest getCreateWindowsRegistryValueRequest() {
        return _createWindowsRegistryValueRequest;
    }

    public static final class Factory {

        public static CreateWindowsRegistryValueRequestDocument newInstance() {
            return new CreateWindowsRegistryValueRequestDocument();
        }
    }

    public static class CreateWindowsRegistryValueRequest {

        private WindowsRegistryKey _key;
        private WindowsRegistryValue _value;

        public WindowsRegistryKey addNewKey() {
            _key = new WindowsRegistryKey();
            return _key;
        }

        public WindowsRegistryKey getKey() {
            return _key;
        }

        public WindowsRegistryValue addNewValue() {
            _value = new WindowsRegistryValue();
            return _value;
        }

        public WindowsRegistryValue getValue() {
            return _value;
        }
    }
}
