package com.lorlarix.footprints.infrastructure.utility.net;

/**
 * This enumeration defines the levels of LDAP certificate verification that can be used when
 * connecting to an LDAP server.
 */
public enum LdapCertificateVerification {
    NONE("NONE"),

    OPTIONAL("OPTIONAL"),

    /** The server certificate must be verified. */
    REQUIRED("REQUIRED");

    private String _id;

    private LdapCertificateVerification(String id) {
        _id = id;
    }

    /**
     * The identification name of this enumeration.
     * 
     * @return The identification name.
     */
    public String getId() {
        return _id;
    }
}
