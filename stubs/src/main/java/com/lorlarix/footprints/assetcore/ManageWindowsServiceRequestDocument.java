package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class ManageWindowsServiceRequestDocument {

    private ManageWindowsServiceRequest _manageWindowsServiceRequest;

    public ManageWindowsServiceRequest addNewManageWindowsServiceRequest() {
        _manageWindowsServiceRequest = new ManageWindowsServiceRequest();
        return _manageWindowsServiceRequest;
    }

    public static final class Factory {

        public static ManageWindowsServiceRequestDocument newInstance() {
            return new ManageWindowsServiceRequestDocument();
        }
    }

    public static class ManageWindowsServiceRequest {

        private String _serviceName;
        private WindowsServiceOperation.Enum _operation;

        public void setServiceName(String value) {
            _serviceName = value;
        }

        public void setOperation(WindowsServiceOperation.Enum value) {
            _operation = value;
        }
    }
}
