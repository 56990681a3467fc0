package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class SessionHeaderDocument {

    private SessionHeader _sessionHeader;

    public SessionHeader addNewSessionHeader() {
        _sessionHeader = new SessionHeader();
        return _sessionHeader;
    }

    public static final class Factory {

        public static SessionHeaderDocument newInstance() {
            return new SessionHeaderDocument();
        }
    }

    public static class SessionHeader {

        private String _sessionId;

        public void setSessionId(String value) {
            _sessionId = value;
        }
    }
}
