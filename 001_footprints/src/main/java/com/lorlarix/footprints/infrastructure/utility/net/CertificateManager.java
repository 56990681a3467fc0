package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.Validate;

/**
 * This class is used to perform an SSL handshake with a service such as LDAP or database.
 */
public class CertificateManager {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Checks whether the server allows the specified protocol by performing a handshake. The given
     * certificate is loaded into the trust store used to verify the server. The ignore certificate
     * flag and the protocol are also stored for the current thread.
     * 
     * @param serverAddress The address of the LDAP or database server.
     * @param serverPort The network port of the LDAP or database server.
     * @param protocol The protocol to use such as SSL, TLS, etc.
     * @param certificateInputStream The certificate input stream to trust.
     * @param ignoreCertificate True if the server certificate should be ignored, false otherwise.
     */
    public static void certificateHandshake(String serverAddress, Long serverPort, String protocol,
                                            InputStream certificateInputStream, boolean ignoreCertificate) {
        Validate.notNull(serverAddress, "serverAddress cannot be null.");
        Validate.notEmpty(serverAddress, "serverAddress cannot be empty");
        Validate.notNull(serverPort, "serverPort cannot be null.");
        Validate.notNull(protocol, "protocol cannot be null.");
        Validate.notEmpty(protocol, "protocol cannot be empty.");

        SSLSocket socket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance(protocol);
            KeyStore certificatesKeyStore = CertificateManager.createKeystore(LdapConstants.CERTIFICATE_ALIAS,
                                                                              LdapConstants.KEYSTORE_PASSWORD.toCharArray(),
                                                                              certificateInputStream);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(certificatesKeyStore);
            X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SavingTrustManager savingTrustManager = new SavingTrustManager(defaultTrustManager, ignoreCertificate);

            sslContext.init(null, new TrustManager[] { savingTrustManager }, null);
            SSLSocketFactory factory = sslContext.getSocketFactory();

            socket = (SSLSocket) factory.createSocket(serverAddress, serverPort.intValue());
            ValidateCertificateUtils.setIgnoreCertificate(ignoreCertificate);
            LdapProtocolUtils.setProtocol(protocol);
            socket.startHandshake();
        } catch (SSLException ex) {
            throw new NetworkException(NetworkErrorCode.HANDSHAKE_HAS_FAILED, ex);
        } catch (KeyManagementException ex) {
            throw new NetworkException(NetworkErrorCode.SSL_INIT_HAS_FAILED, ex);
        } catch (KeyStoreException ex) {
            throw new NetworkException(NetworkErrorCode.KEYSTORE_INVALID_FOR_TRUST_MANAGER, ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new NetworkException(NetworkErrorCode.NO_DEFAULT_ALGORITHM, ex);
        } catch (UnknownHostException ex) {
            throw new NetworkException(NetworkErrorCode.UNKNOWN_HOST, ex);
        } catch (ConnectException ex) {
            throw new NetworkException(NetworkErrorCode.CONNECTION_REFUSED, ex);
        } catch (IOException ex) {
            throw new NetworkException(NetworkErrorCode.NETWORK_IO_ERROR, ex);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    LOG.warn("Could not close socket connection to " + serverAddress + ":" + serverPort + ". Reason: "
                            + ex.getMessage());
                }
            }
        }
    }

    /**
     * Creates a keystore with the certificate added into the keystore.
     * 
     * @param alias The alias representing the certificate.
     * @param password The password to store the keystore with.
     * @param certificateInputStream The certificate contents to store.
     * @return The key store that contains the new certificate.
     */
    public static KeyStore createKeystore(String alias, char[] password, InputStream certificateInputStream) {
        try (InputStream certificateStream = certificateInputStream) {
            KeyStore certificateKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            CertificateFactory certFactory = CertificateFactory.getInstance(CertificateType.X509.getId());
            Certificate certificate = certFactory.generateCertificate(certificateInputStream);
            certificateInputStream.close();
            certificateKeyStore.load(null, password);
            certificateKeyStore.setCertificateEntry(alias, certificate);

            return certificateKeyStore;
        } catch (CertificateException ex) {
            throw new NetworkException(NetworkErrorCode.CANNOT_GET_CERTIFICATE, ex);
        } catch (KeyStoreException ex) {
            throw new NetworkException(NetworkErrorCode.PASSING_CERTIFICATE_TO_KEYSTORE_HAS_FAILED, ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new NetworkException(NetworkErrorCode.CANNOT_LOAD_KEYSTORE, ex);
        } catch (IOException ex) {
            throw new NetworkException(NetworkErrorCode.NETWORK_IO_ERROR, ex);
        }
    }

    protected CertificateManager() {

    }

}
