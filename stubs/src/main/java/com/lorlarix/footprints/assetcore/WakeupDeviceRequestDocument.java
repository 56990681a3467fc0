package com.lorlarix.footprints.assetcore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class WakeupDeviceRequestDocument {

    private WakeupDeviceRequest _wakeupDeviceRequest;

    public WakeupDeviceRequest addNewWakeupDeviceRequest() {
        _wakeupDeviceRequest = new WakeupDeviceRequest();
        return _wakeupDeviceRequest;
    }

    public static final class Factory {

        public static WakeupDeviceRequestDocument newInstance() {
            return new WakeupDeviceRequestDocument();
        }
    }

    public static class WakeupDeviceRequest {

        private final List<Integer> _deviceIdList = new ArrayList<Integer>();
        private WakeOnLanMode.Enum _mode;
        private Integer _retryCount;
        private Integer _retryInterval;

        public List<Integer> getDeviceIdList() {
            return _deviceIdList;
        }

        public void setMode(WakeOnLanMode.Enum value) {
            _mode = value;
        }

        public void setRetryCount(Integer value) {
            _retryCount = value;
        }

        public void setRetryInterval(Integer value) {
            _retryInterval = value;
        }
    }
}
