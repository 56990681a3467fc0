package com.lorlarix.footprints.assetcore;

/**
 * Stands in for the generated binding of the SOAP API of the asset management server (its schema is
 * not in the tree). Only the SOAP commands use it, and the server version helper never selects them.
 */
public class IntegrationCredentialsHeaderDocument {

    private IntegrationCredentialsHeader _integrationCredentialsHeader;

    public IntegrationCredentialsHeader addNewIntegrationCredentialsHeader() {
        _integrationCredentialsHeader = new IntegrationCredentialsHeader();
        return _integrationCredentialsHeader;
    }

    public static final class Factory {

        public static IntegrationCredentialsHeaderDocument newInstance() {
            return new IntegrationCredentialsHeaderDocument();
        }
    }

    public static class IntegrationCredentialsHeader {

        private String _user;
        private String _password;

        public void setUser(String value) {
            _user = value;
        }

        public void setPassword(String value) {
            _password = value;
        }
    }
}
