package com.lorlarix.footprints.infrastructure.utility.net;

/**
 * Identification type of a certificate.
 */
public enum CertificateType {
    X509("X.509");

    private String _id;

    private CertificateType(String id) {
        _id = id;
    }

    /**
     * Get the id of the certificate type.
     * 
     * @return The certificate id to use.
     */
    public String getId() {
        return _id;
    }
}
