package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class OpenSessionRequestDocument {

    private OpenSessionRequest _openSessionRequest;

    public OpenSessionRequest addNewOpenSessionRequest() {
        _openSessionRequest = new OpenSessionRequest();
        return _openSessionRequest;
    }

    public static final class Factory {

        public static OpenSessionRequestDocument newInstance() {
            return new OpenSessionRequestDocument();
        }
    }

    public static class OpenSessionRequest {

        private Credentials _deviceCredentials;
        private Integer _deviceId;

        public Credentials addNewDeviceCredentials() {
            _deviceCredentials = new Credentials();
            return _deviceCredentials;
        }

        public void setDeviceCredentials(Credentials value) {
            _deviceCredentials = value;
        }

        public void setDeviceId(Integer value) {
            _deviceId = value;
        }
    }
}
