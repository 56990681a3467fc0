package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class WakeupDeviceResponseDocument {

    private WakeupDeviceResponse _wakeupDeviceResponse;

    public WakeupDeviceResponse getWakeupDeviceResponse() {
        return _wakeupDeviceResponse;
    }

    public static class WakeupDeviceResponse {

        private String _message;

        public String getMessage() {
            return _message;
        }
    }
}
