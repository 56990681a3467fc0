package com.lorlarix.footprints.infrastructure.utility.net;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class DefaultLdapConnectionManager implements LdapConnectionManager {

    public static final String NEW_LINE = "\\r?\\n";

    private static final String FORWARD_SLASH = "/";
    private static final String COLON = ":";
    private static final String BLANK_SPACE = " ";

    /**
     * Delay in milliseconds to wait before closing a Start TLS Response object.
     */
    private static final long START_TLS_RESPONSE_CLOSE_DELAY = 300;

    private static final Log LOG = LogFactory.getLog();

    private Map<Integer, StartTlsResponse> _startTlsResponses = new ConcurrentHashMap<>();

    private StartTlsResponse getStartTlsResponse(int contexId) {
        return _startTlsResponses.get(contexId);
    }

    private void setStartTlsResponse(int contextId, StartTlsResponse startTlsResponse) {
        _startTlsResponses.put(contextId, startTlsResponse);
    }

    private StartTlsResponse removeStartTlsResponse(int contextId) {
        return _startTlsResponses.remove(contextId);
    }

    /**
     * When debug logging is enabled, logs the IDs of the LDAP contexts whose StartTLSResponse
     * objects stored in _startTlsResponses have not been closed.
     */
    private void logOpenStartTlsResponses() {
        if (LOG.isDebugEnabled() && _startTlsResponses.size() > 0) {
            StringBuilder openResponses = new StringBuilder();
            openResponses.append("LDAP Contexts where Start TLS Response objects were not properly closed:\n");
            for (Integer ldapContextId : _startTlsResponses.keySet()) {
                openResponses.append("\t").append(ldapContextId).append("\n");
            }
            LOG.debug(openResponses.toString());
        }
    }

    /**
     * Connect to the LDAP server given the specified connection parameter. Connection params will
     * contain the server address, base dn, distinguishedName and password.
     * 
     * @param ldapConnectionParameters Connection params of the ldap connection.
     * @param certificateInputStream The stream with the certificate loaded.
     * @return The open ldap socket connection.
     */
    @Override
    public LdapContext connect(LdapConnectionParameters ldapConnectionParameters, InputStream certificateInputStream) {
        Validate.notNull(ldapConnectionParameters, "connectionParameter cannot be null.");

        LdapContext ldapContext = null;
        Properties env = configureProperties(ldapConnectionParameters);
        boolean isLdaps = LdapSecurityType.LDAPS.getId().equals(ldapConnectionParameters.getSecurityType());
        boolean isTls = LdapSecurityType.TLS.getId().equals(ldapConnectionParameters.getSecurityType());
        boolean isCertificateRequired = LdapCertificateVerification.REQUIRED.getId().equals(ldapConnectionParameters.getCertificateVerification());

        if (isLdaps || isTls) {
            if (isCertificateRequired) {
                Validate.notNull(certificateInputStream, "The inputStream of the 0certificate is required.");
                setKeyStore(certificateInputStream);
            }

            if (isLdaps) {
                LdapProtocolUtils.setProtocol("SSL");
                env.put(LdapConstants.SOCKET_FACTORY, SecureSSLSocketFactory.class.getName());
            } else {
                env.remove(LdapConstants.SOCKET_FACTORY);
                LdapProtocolUtils.setProtocol("TLS");
            }
        }

        ValidateCertificateUtils.setIgnoreCertificate(!isCertificateRequired);
        try {
            ldapContext = openLdapConnection(env);
            if (isTls) {
                try {
                    StartTlsResponse startTlsResponse = (StartTlsResponse) ldapContext.extendedOperation(new StartTlsRequest());
                    setStartTlsResponse(ldapContext.hashCode(), startTlsResponse);
                    TLSCertificateVerifier tlsCertificateVerifier = new TLSCertificateVerifier();
                    tlsCertificateVerifier.setIgnoreCertificate(!isCertificateRequired);
                    startTlsResponse.setHostnameVerifier(tlsCertificateVerifier);
                    SecureSSLSocketFactory sslsf = new SecureSSLSocketFactory();
                    startTlsResponse.negotiate(sslsf);
                } catch (Exception ex) {
                    disconnect(ldapContext);
                    throw ex;
                }
            }
        } catch (CommunicationException ex) {
            boolean isCertificatedRequiredAndProvided = isCertificateRequired && certificateInputStream != null;
            boolean isSSLHandshakeException = ex.getCause() instanceof SSLHandshakeException;
            if (isCertificatedRequiredAndProvided && isSSLHandshakeException) {
                throw new NetworkException(NetworkErrorCode.INVALID_CERTIFICATE, ex);
            }

            LOG.error("Could not connect. {0}", ex.getMessage());
            throw new NetworkException(NetworkErrorCode.INVALID_CONNNECTION_PARAMETERS, ex);
        } catch (AuthenticationException ex) {
            throw new NetworkException(NetworkErrorCode.INVALID_LDAP_AUTHENTICATION, ex);
        } catch (NamingException | IOException ex) {
            LOG.error("Could not connect. {0}", ex.getMessage());
            throw new NetworkException(NetworkErrorCode.INVALID_CONNNECTION_PARAMETERS, ex);
        }
        return ldapContext;
    }

    /**
     * This function provides a protected method to instantiate a new <code>InitialLdapContext</code>
     * object.
     *
     * @param env A <code>Map</code> containing the context properties to use when defining the new
     * <code>InitialLdapContext</code> object.
     * @return Returns a <code>LdapContext</code> object configured using the specified environment
     * properties.
     * @throws NamingException
     */
    protected LdapContext openLdapConnection(Properties env) throws NamingException {
        return new InitialLdapContext(env, null);
    }

    /**
     * This function provides an overridable mechanism to define the <code>KeyStore</code> to use.
     *
     * @param certificateInputStream The <code>InputStream</code> of the certificate to store in the
     * key store.
     */
    protected void setKeyStore(InputStream certificateInputStream) {
        // Store the certificate for the current thread.
        CertificateUtils.setKeyStore(CertificateManager.createKeystore(LdapConstants.CERTIFICATE_ALIAS,
                                                                       LdapConstants.KEYSTORE_PASSWORD.toCharArray(),
                                                                       certificateInputStream));
    }

    /**
     * Configure the authentication information of the LDAP server.
     *
     * @param ldapConnectionParameters Connection params of the ldap connection.
     * @return The property information to the LDAP server.
     */
    private Properties configureProperties(LdapConnectionParameters ldapConnectionParameters) {
        Properties env = (Properties) System.getProperties().clone();
        env.put(Context.INITIAL_CONTEXT_FACTORY, ldapConnectionParameters.getContextFactory());

        String url = createConnectionUrl(ldapConnectionParameters);
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, LdapConstants.SIMPLE_SECURITY_AUTHENTICATION);

        String distinguishedName = ldapConnectionParameters.getDistinguishedName();
        if (StringUtils.isNotEmpty(distinguishedName)) {
            env.put(Context.SECURITY_PRINCIPAL, distinguishedName);
            env.put(Context.SECURITY_CREDENTIALS, ldapConnectionParameters.getPassword());
        }

        env.remove(LdapConstants.SOCKET_FACTORY);
        return env;
    }

    /**
     * Create the connection string to get ldap information. The string is formatted by protocol,
     * server address, port and URL encoded Base DN.
     *
     * @param ldapConnectionParameters Connection parameters of the ldap connection.
     * @return The connection url to access ldap server formatted by URI.
     */
    private String createConnectionUrl(LdapConnectionParameters ldapConnectionParameters) {
        String baseDnText = ldapConnectionParameters.getBaseDn();
        if (baseDnText == null) {
            LOG.error("Could not create LDAP connection URL, Base DN is null.");
            throw new NetworkException(NetworkErrorCode.INVALID_CONNNECTION_PARAMETERS);
        }

        String protocol = resolveConnectionProtocolBySecurityType(ldapConnectionParameters.getSecurityType());
        String[] baseDns = baseDnText.split(NEW_LINE);
        List<String> urls = Lists.newArrayList();
        for (String dn : baseDns) {
            StringBuilder url = new StringBuilder();
            url.append(protocol);
            url.append(ldapConnectionParameters.getServerAddress());
            url.append(COLON);
            url.append(ldapConnectionParameters.getServerPort());
            url.append(FORWARD_SLASH);
            url.append(LdapEscapeUtils.escapeBaseDn(dn));
            String encodedUri = encodeUri(url.toString());
            urls.add(encodedUri);
        }

        String connectionUrl = StringUtils.join(urls, BLANK_SPACE);
        LOG.debug("Connection URL(s) for Base Dn container: {0}, is/are: {1}", baseDnText, connectionUrl);
        return connectionUrl;
    }

    /**
     * Return LDAP protocol based on LDAP connection security type.
     * 
     * @param securityType The security type of the connection.
     * @return The corresponding security protocol.
     */
    private String resolveConnectionProtocolBySecurityType(String securityType) {
        if (LdapSecurityType.LDAPS.getId().equals(securityType)) {
            return LdapConstants.LDAP_SECURE_URL_PREFIX;
        }
        return LdapConstants.LDAP_URL_PREFIX;
    }

    /**
     * Closes the ldap connection.
     *
     * @param ldapContext The connection information to the LDAP server.
     */
    @Override
    public void disconnect(LdapContext ldapContext) {
        if (ldapContext != null) {
            int ldapContextId = ldapContext.hashCode();
            try {
                StartTlsResponse tlsResponse = getStartTlsResponse(ldapContextId);
                if (tlsResponse != null) {
                    String tlsResponseId = tlsResponse.getID();
                    SleepUtils.idleMilliseconds(START_TLS_RESPONSE_CLOSE_DELAY);
                    LOG.debug("Closing Start TLS Tesponse object for context ID=" + ldapContextId);
                    tlsResponse.close();
                    LOG.debug("Start TLS Response object ID=" + tlsResponseId + " was closed.");
                }
            } catch (Throwable ex) {
                LOG.error(ex, "Problem occurred while closing the Start TLS Response for context ID={0}", ldapContextId);
            } finally {
                removeStartTlsResponse(ldapContextId);
                try {
                    LOG.debug("Closing LDAP context ID=" + ldapContextId);
                    ldapContext.close();
                    LOG.debug("LDAP context ID=" + ldapContextId + " closed.");
                    logOpenStartTlsResponses();
                } catch (Throwable ex) {
                    LOG.error(ex, "Problem occurred while closing the ldap context {0}", ldapContext.toString());
                }
            }
        }
    }

    /**
     * Encoded string to be used in create URI.
     * 
     * @param source Text which uses escaped special characters.
     * @return The ASCII encoded URI.
     */
    private String encodeUri(String source) {
        try {
            return new URI(null, null, source).toASCIIString()
                    .replaceFirst("#", "")
                    .replace("?", "%3F");
        } catch (URISyntaxException ex) {
            LOG.error("Could not encode LDAP connection URI.");
            throw new NetworkException(NetworkErrorCode.INVALID_CONNNECTION_PARAMETERS, ex);
        }
    }

}
