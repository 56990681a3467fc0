package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class OpenSessionResponseDocument {

    private OpenSessionResponse _openSessionResponse;

    public OpenSessionResponse getOpenSessionResponse() {
        return _openSessionResponse;
    }

    public static class OpenSessionResponse {

        private String _sessionId;

        public String getSessionId() {
            return _sessionId;
        }
    }
}
