package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class DeleteWindowsRegistryKeyRequestDocument {

    private DeleteWindowsRegistryKeyRequest _deleteWindowsRegistryKeyRequest;

    public DeleteWindowsRegistryKeyRequest addNewDeleteWindowsRegistryKeyRequest() {
        _deleteWindowsRegistryKeyRequest = new DeleteWindowsRegistryKeyRequest();
        return _deleteWindowsRegistryKeyRequest;
    }

    public DeleteWindowsRegistryKeyRequest getDeleteWindowsRegistryKeyRequest() {
        return _deleteWindowsRegistryKeyRequest;
    }

    public static final class Factory {

        public static DeleteWindowsRegistryKeyRequestDocument newInstance() {
            return new DeleteWindowsRegistryKeyRequestDocument();
        }
    }

    public static class DeleteWindowsRegistryKeyRequest {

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
