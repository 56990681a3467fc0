/*
 * Holds the shared LDAP string constants: URL scheme prefixes, JNDI environment keys and values,
 * and the alias and password for the in-memory certificate keystore built by CertificateManager.
 */
package com.lorlarix.footprints.infrastructure.utility.net;

/**
 * LDAP constants.
 */
public final class LdapConstants {

    public static final String LDAP_URL_PREFIX = "ldap://";
    /**
     * Chosen only for the LDAPS security type; TLS connections use the plain ldap prefix and
     * upgrade later through StartTLS.
     */
    public static final String LDAP_SECURE_URL_PREFIX = "ldaps://";
    public static final String CERTIFICATE_ALIAS = "Alias";
    /**
     * The connect method sets this JNDI key for LDAPS and removes it otherwise, since the
     * environment starts as a clone of the system properties.
     */
    public static final String SOCKET_FACTORY = "java.naming.ldap.factory.socket";
    public static final String LDAP_CONTEXT_FACTORY_CLASS_NAME = "com.sun.jndi.ldap.LdapCtxFactory";
    public static final String KEYSTORE_PASSWORD = "Password";
    public static final String SIMPLE_SECURITY_AUTHENTICATION = "simple";

    private LdapConstants() {

    }
}
