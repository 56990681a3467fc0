package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

/**
 * This class is used to store all of the settings for a specific LDAP connection.
 */
public class LdapConnectionParameters {

    private static final Long DEFAULT_LDAP_SERVER_PORT = 0L;
    private static final Long DEFAULT_LDAP_CERTIFICATE_ID = 0L;

    private String _serverAddress;
    private Long _serverPort;
    private String _baseDn;
    private String _password;
    private String _contextFactory;
    private String _distinguishedName;
    private String _securityType;
    private String _certificateVerification;
    private Boolean _useExistingCertificate;
    private Long _certificate;
    private String _sslVersion;
    private String _personLastName;

    /**
     * Getter method for serverAddress of LDAP server to connect to.
     * 
     * @return The address of the LDAP server.
     */
    public String getServerAddress() {
        return _serverAddress;
    }

    /**
     * Sets the server address for the connection parameters.
     * 
     * @param serverAddress The String of the server address to set.
     */
    public void setServerAddress(String serverAddress) {
        _serverAddress = serverAddress;
    }

    /**
     * Getter method for the server port number of the LDAP server.
     * 
     * @return The port number of the LDAP server.
     */
    public Long getServerPort() {
        return _serverPort;
    }

    /**
     * Sets the port number, using the default port when the value is null.
     *
     * @param serverPort The port number of the LDAP server.
     */
    public void setServerPort(Long serverPort) {
        if (serverPort != null) {
            _serverPort = serverPort;
        } else {
            _serverPort = DEFAULT_LDAP_SERVER_PORT;
        }
    }

    /**
     * Getter method for base DN container to use for LDAP connection.
     * 
     * @return The base DN text, one base DN per line.
     */
    public String getBaseDn() {
        return _baseDn;
    }

    /**
     * Set the base DN text by passing a setter value.
     * 
     * @param baseDn The base DN text, one base DN per line.
     */
    public void setBaseDn(String baseDn) {
        _baseDn = baseDn;
    }

    /**
     * Getter method for password of the authentication user in LDAP connection.
     * 
     * @return The authenticated password of user.
     */
    public String getPassword() {
        return EncryptionUtils.decrypt(_password);
    }

    /**
     * Encrypt the password in the authentication information.
     * 
     * @param password The plain text of the password.
     */
    public void setPassword(String password) {
        this._password = EncryptionUtils.encrypt(password);
    }

    /**
     * Getter method for context factory to create LDAP connection.
     *
     * @return The context factory for LDAP connection.
     */
    public String getContextFactory() {
        return _contextFactory;
    }

    /**
     * Set the context factory of LDAP connection by passing a setter value.
     * 
     * @param contextFactory The context factory of ldap connection to initialize.
     */
    public void setContextFactory(String contextFactory) {
        this._contextFactory = contextFactory;
    }

    /**
     * Getter method for authentication name.
     *
     * @return The authentication name of LDAP connection.
     */
    public String getDistinguishedName() {
        return _distinguishedName;
    }

    /**
     * Set the distinguished name text by passing a setter value. Distinguished name should be the
     * string associated with authentication.
     *
     * @param distinguishedName The distinguished name text to use authentication.
     */
    public void setDistinguishedName(String distinguishedName) {
        this._distinguishedName = distinguishedName;
    }

    /**
     * Getter method for the security type to use when connecting to the LDAP server.
     * 
     * @return The connection security type to use.
     */
    public String getSecurityType() {
        return _securityType;
    }

    /**
     * Set the connection security type that will be employed when connecting to the server.
     * 
     * @param securityType The connection security type to set.
     */
    public void setSecurityType(String securityType) {
        if (!securityType.isEmpty()) {
            this._securityType = securityType;
        } else {
            this._securityType = LdapSecurityType.NONE.getId();
        }
    }

    /**
     * Getter method for the level of certificate verification to use when connecting to the LDAP
     * server.
     * 
     * @return The level of certificate verification to use.
     */
    public String getCertificateVerification() {
        return _certificateVerification;
    }

    /**
     * Setter method for the level of certificate verification to use when connecting to an LDAP
     * server.
     * 
     * @param certificateVerification The level of certificate verification to set.
     */
    public void setCertificateVerification(String certificateVerification) {
        if (!certificateVerification.isEmpty()) {
            this._certificateVerification = certificateVerification;
        } else {
            this._certificateVerification = LdapCertificateVerification.NONE.getId();
        }

    }

    /**
     * Getter method for the True/False value whether an existing certificate should be used or
     * not.
     * 
     * @return True if an existing certificate should be used, false otherwise.
     */
    public Boolean getUseExistingCertificate() {
        return _useExistingCertificate;
    }

    /**
     * Setter method for the True/False value whether an existing certificate should be used or not.
     * 
     * @param useExistingCertificate True if the already-loaded certificate should be used, false
     * otherwise.
     */
    public void setUseExistingCertificate(Boolean useExistingCertificate) {
        if (useExistingCertificate != null) {
            this._useExistingCertificate = useExistingCertificate;
        } else {
            this._useExistingCertificate = false;
        }
    }

    /**
     * Getter method for the certificate the LDAP connection is associated with.
     *
     * @return The ID of the certificate used to create a connection.
     */
    public Long getCertificate() {
        return _certificate;
    }

    /**
     * Setter method for the certificate the LDAP connection is associated with.
     *
     * @param certificate Long value of the certificate to set the value.
     */
    public void setCertificate(Long certificate) {
        if (certificate != null) {
            this._certificate = certificate;
        } else {
            this._certificate = DEFAULT_LDAP_CERTIFICATE_ID;
        }
    }

    /**
     * Getter method for the protocol of the LDAP connection associated with the certificate.
     *
     * @return The SSL version of the LDAP connection.
     */
    public String getSslVersion() {
        return _sslVersion;
    }

    /**
     * Setter method for the protocol of the LDAP connection associated with the certificate.
     *
     * @param sslVersion String value of the protocol used by the connection.
     */
    public void setSslVersion(String sslVersion) {
        this._sslVersion = sslVersion;
    }

    /**
     * Gets the last name corresponding to the connection configuration.
     *
     * @return The last name of the connection configuration.
     */
    public String getPersonLastName() {
        return _personLastName;
    }

    /**
     * Sets the last name corresponding to the connection configuration.
     *
     * @param personLastName The last name to set as part of the LDAP connection arguments.
     */
    public void setPersonLastName(String personLastName) {
        this._personLastName = personLastName;
    }
}
