package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class ContextHeaderDocument {

    private ContextHeader _contextHeader;

    public ContextHeader addNewContextHeader() {
        _contextHeader = new ContextHeader();
        return _contextHeader;
    }

    public static final class Factory {

        public static ContextHeaderDocument newInstance() {
            return new ContextHeaderDocument();
        }
    }

    public static class ContextHeader {

        private String _assetCoreAdmin;
        private String _language;

        public void setAssetCoreAdmin(String value) {
            _assetCoreAdmin = value;
        }

        public void setLanguage(String value) {
            _language = value;
        }
    }
}
