package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class ShutdownDeviceRequestDocument {

    private ShutdownDeviceRequest _shutdownDeviceRequest;

    public ShutdownDeviceRequest addNewShutdownDeviceRequest() {
        _shutdownDeviceRequest = new ShutdownDeviceRequest();
        return _shutdownDeviceRequest;
    }

    public static final class Factory {

        public static ShutdownDeviceRequestDocument newInstance() {
            return new ShutdownDeviceRequestDocument();
        }
    }

    public static class ShutdownDeviceRequest {

        private boolean _withReboot;

        public void setWithReboot(boolean value) {
            _withReboot = value;
        }
    }
}
