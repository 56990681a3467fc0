package com.lorlarix.footprints.infrastructure.utility.net;

import java.security.KeyStore;

/**
 * This class contains shared certificate information.
 */
public class CertificateUtils {
    private static ThreadLocal<KeyStore> _ThreadLocal = new ThreadLocal<KeyStore>() {

        @Override
        protected KeyStore initialValue() {
            return null;
        }
    };

    /**
     * Gets the key store for the thread.
     * 
     * @return The key store to use for this thread.
     */
    public static KeyStore getKeyStore() {
        return _ThreadLocal.get();
    }

    /**
     * Sets the key store for the thread.
     * 
     * @param keyStore The key store to use for this thread.
     */
    public static void setKeyStore(KeyStore keyStore) {
        _ThreadLocal.set(keyStore);
    }

    protected CertificateUtils() {

    }
}
