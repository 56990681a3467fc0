package com.lorlarix.footprints.infrastructure.utility.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Utility methods to work with the Secure SSL Context.
 */
public final class SecureSSLUtils {
    /**
     * Constructor.
     */
    private SecureSSLUtils() {
    }

    /**
     * Prepares and returns the factory for obtaining SSL sockets.
     * 
     * @param protocol
     *            SSL context protocol.
     * @param certificatesKeyStore
     *            KeyStore containing the trusted certificates.
     * @param ignoreCertificate
     *            whether to ignore the server certificate verification or not.
     * @return the SSL socket factory to be used.
     * @throws NoSuchAlgorithmException
     *             ssl algorithm type has failed.
     * @throws KeyStoreException
     *             certificate store has failed.
     * @throws KeyManagementException
     *             passing the certificate to the keystore has failed.
     */
    public static SSLSocketFactory getSSLSocketFactory(String protocol, KeyStore certificatesKeyStore, boolean ignoreCertificate)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        SSLSocketFactory factory;
        SSLContext sslContext = SSLContext.getInstance(protocol);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(certificatesKeyStore);

        X509TrustManager defaultTrustManger = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        SavingTrustManager savingTrustManger = new SavingTrustManager(defaultTrustManger, ignoreCertificate);
        sslContext.init(null, new TrustManager[] { savingTrustManger }, null);

        factory = sslContext.getSocketFactory();

        return factory;
    }
}
