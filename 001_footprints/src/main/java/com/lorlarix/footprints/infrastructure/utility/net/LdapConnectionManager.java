package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.io.InputStream;

import javax.naming.ldap.LdapContext;

/**
 * Create a connection to communicate with an Ldap server.
 */
@DefaultServiceException("com.lorlarix.footprints.infrastructure.utility.net.NetworkException")
public interface LdapConnectionManager {

    /**
     * Connect to an LDAP server given the specified connection parameter. Connection params will
     * contain the following: 1. basic connection - server address - port number - base DN 2.
     * authentication - distinguished name - password 3. encryption - connection encryption type -
     * certificate verification - certificate ID - ssl version
     *
     * @param ldapConnectionParameters Parameters of the LDAP connection.
     * @param certificateInputStream The stream with the certificate loaded.
     * @return Open LDAP connection context.
     */
    public LdapContext connect(LdapConnectionParameters ldapConnectionParameters, InputStream certificateInputStream);

    /**
     * Closes an LDAP connection.
     *
     * @param ldapContext The connection context of the LDAP server to close.
     */
    public void disconnect(LdapContext ldapContext);
}
