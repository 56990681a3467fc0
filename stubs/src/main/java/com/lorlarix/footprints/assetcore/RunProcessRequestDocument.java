package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class RunProcessRequestDocument {

    private RunProcessRequest _runProcessRequest;

    public RunProcessRequest addNewRunProcessRequest() {
        _runProcessRequest = new RunProcessRequest();
        return _runProcessRequest;
    }

    public static final class Factory {

        public static RunProcessRequestDocument newInstance() {
            return new RunProcessRequestDocument();
        }
    }

    public static class RunProcessRequest {

        private String _binaryPath;
        private String _params;
        private Boolean _context;

        public void setBinaryPath(String value) {
            _binaryPath = value;
        }

        public void setParams(String value) {
            _params = value;
        }

        public void setContext(Boolean value) {
            _context = value;
        }
    }
}
