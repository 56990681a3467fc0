package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class DeleteWindowsRegistryValueRequestDocument {

    private DeleteWindowsRegistryValueRequest _deleteWindowsRegistryValueRequest;

    public DeleteWindowsRegistryValueRequest addNewDeleteWindowsRegistryValueRequest() {
        _deleteWindowsRegistryValueRequest = new DeleteWindowsRegistryValueRequest();
        return _deleteWindowsRegistryValueRequest;
    }

    public DeleteWindowsRegistryValueRequest getDeleteWindowsRegistryValueRequest() {
        return _deleteWindowsRegistryValueRequest;
    }

    public static final class Factory {

        public static DeleteWindowsRegistryValueRequestDocument newInstance() {
            return new DeleteWindowsRegistryValueRequestDocument();
        }
    }

    public static class DeleteWindowsRegistryValueRequest {

        private WindowsRegistryKey _key;
        private String _name;

        public WindowsRegistryKey addNewKey() {
            _key = new WindowsRegistryKey();
            return _key;
        }

        public WindowsRegistryKey getKey() {
            return _key;
        }

        public void setName(String value) {
            _name = value;
        }
    }
}
