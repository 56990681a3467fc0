/*
 * Stand-in for the connector factory of the "jec" Exchange Web Services client library, which no
 * public registry serves. Written from how this project calls it: only those members. The
 * connectors it makes work on an in-memory mailbox store of this JVM (see EWSConnector).
 */
package jec;

import java.io.File;

/**
 * Makes connectors. The library's key store must be set first and must exist.
 */
public class EWSConnectorFactory {

    private String _privkeystoreFullPath;

    public void setPrivkeystoreFullPath(String privkeystoreFullPath) {
        _privkeystoreFullPath = privkeystoreFullPath;
    }

    /**
     * A connector for the login user's mailbox (userName) on the host.
     */
    public EWSConnectorInterface createEWSConnector(String host, String loginUser, String password, String prefix,
            boolean useSsl, String userName, boolean trustAllCertificates) {
        if (_privkeystoreFullPath == null || !new File(_privkeystoreFullPath).isFile()) {
            throw new IllegalStateException("connector key store not found: " + _privkeystoreFullPath);
        }
        return new EWSConnector(host, userName);
    }
}
