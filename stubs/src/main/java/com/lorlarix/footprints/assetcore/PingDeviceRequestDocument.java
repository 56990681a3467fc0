package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class PingDeviceRequestDocument {

    private PingDeviceRequest _pingDeviceRequest;

    public PingDeviceRequest addNewPingDeviceRequest() {
        _pingDeviceRequest = new PingDeviceRequest();
        return _pingDeviceRequest;
    }

    public static final class Factory {

        public static PingDeviceRequestDocument newInstance() {
            return new PingDeviceRequestDocument();
        }
    }

    public static class PingDeviceRequest {

        private Integer _deviceId;

        public void setDeviceId(Integer value) {
            _deviceId = value;
        }
    }
}
