/*
 * Exposes the settings of an LDAP external data source as typed properties. Each property is read
 * from or written to a named value in the inherited definition-version store. Some reads go
 * through getRequiredValue and others through getValue. The password is kept encrypted in the
 * store and decrypted on read. buildLdapConnectionParameters gathers the stored settings into one
 * LdapConnectionParameters object.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.LdapDataSourceConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.net.LdapConnectionParameters;
import com.lorlarix.footprints.infrastructure.utility.net.ValidateCertificateUtils;

import javax.xml.bind.annotation.XmlTransient;

/**
 * XmlTransient on the class means JAXB does not map it as a type of its own; its properties are
 * handled as part of bound subclasses.
 */
@XmlTransient
public class LdapConnectionDefinitionVersion extends ExternalDataSourceDefinitionVersion {

    private static final long serialVersionUID = 6656587661827373151L;

    public String getServerAddress() {
        return getRequiredValue("externalDataLdapServerAddress", String.class);
    }

    public void setServerAddress(String ldapServerAddress) {
        updateValue("externalDataLdapServerAddress", ldapServerAddress);
    }

    public Long getServerPort() {
        return getRequiredValue("externalDataLdapDirectoryServerPort", Long.class);
    }

    public void setServerPort(Long ldapDirectoryServerPort) {
        updateValue("externalDataLdapDirectoryServerPort", ldapDirectoryServerPort);
    }

    public String getBaseDn() {
        return getRequiredValue("externalDataLdapBaseDn", String.class);
    }

    public void setBaseDn(String ldapBaseDn) {
        updateValue("externalDataLdapBaseDn", ldapBaseDn);
    }

    public String getPersonLastName() {
        return getValue("externalDataLdapPersonLastName", String.class);
    }

    public void setPersonLastName(String ldapPersonLastName) {
        updateValue("externalDataLdapPersonLastName", ldapPersonLastName);
    }

    /**
     * Reads the stored ciphertext and returns it decrypted through EncryptionUtils, so a value
     * passed to setPassword comes back from here as plain text.
     */
    public String getPassword() {
        String encryptedPassword = getValue("externalDataLdapPassword", String.class);
        return EncryptionUtils.decrypt(encryptedPassword);
    }

    /**
     * Encrypts first, so the value store receives the ciphertext rather than the argument.
     */
    public void setPassword(String ldapPassword) {
        String encryptedPassword = EncryptionUtils.encrypt(ldapPassword);
        updateValue("externalDataLdapPassword", encryptedPassword);
    }

    /**
     * Returns the stored value as it is, without decryption, so an already encrypted password can
     * be read without passing through EncryptionUtils.
     */
    public String getEncryptedPassword() {
        return getRequiredValue("externalDataLdapPassword", String.class);
    }

    /**
     * Stores the argument unchanged, so it must already be in the encrypted form that getPassword
     * decrypts.
     */
    public void setEncryptedPassword(String ldapPassword) {
        updateValue("externalDataLdapPassword", ldapPassword);
    }

    public String getContextFactory() {
        return getRequiredValue("externalDataLdapContextFactory", String.class);
    }

    public void setContextFactory(String ldapContextFactory) {
        updateValue("externalDataLdapContextFactory", ldapContextFactory);
    }

    public String getSecurityPrincipal() {
        return getValue("externalDataLdapSecurityPrincipal", String.class);
    }

    public void setSecurityPrincipal(String ldapSecurityPrincipal) {
        updateValue("externalDataLdapSecurityPrincipal", ldapSecurityPrincipal);
    }

    public String getSecurityType() {
        return getRequiredValue("externalDataLdapSecureType", String.class);
    }

    public void setSecurityType(String ldapSecureType) {
        updateValue("externalDataLdapSecureType", ldapSecureType);
    }

    /**
     * Not a plain read. The stored verification value and the security type both go to
     * ValidateCertificateUtils, and this returns the id that helper derives from them rather than
     * the stored string itself.
     */
    public String getCertificateVerificationGroup() {
        return ValidateCertificateUtils.getLdapCertificateVerificationId(getValue("externalDataLdapCertificateVerification", String.class), getSecurityType());
    }

    public void setCertificateVerificationGroup(String ldapCertificateVerification) {
        updateValue("externalDataLdapCertificateVerification", ldapCertificateVerification);
    }

    public Boolean getExistingCertificate() {
        return getRequiredValue("externalDataLdapExistingCertificate", Boolean.class);
    }

    public void setExistingCertificate(boolean ldapExistingCertificate) {
        updateValue("externalDataLdapExistingCertificate", ldapExistingCertificate);
    }

    public Long getCertificate() {
        return getValue("externalDataLdapCertificate", Long.class);
    }

    public void setCertificate(Long ldapCertificate) {
        updateValue("externalDataLdapCertificate", ldapCertificate);
    }
    
    public String getSslVersion() {
        return getValue("externalDataLdapSslVersion", String.class);
    }
    
    public void setSslVersion(String ldapSslVersion) {
        updateValue("externalDataLdapSslVersion", ldapSslVersion);
    }

    public String getIp() {
        return getRequiredValue("ldapIp", String.class);
    }

    public void setIp(String ip) {
        updateValue("ldapIp", ip);
    }

    public String getAttributeFilter() {
        return getValue("externalDataLdapAttributeFilter", String.class);
    }

    public void setAttributeFilter(String attributeFilter) {
        updateValue("externalDataLdapAttributeFilter", attributeFilter);
    }

    public String getFilterValue() {
        return getValue("externalDataLdapAttributeFilterValue", String.class);
    }

    public void setFilterValue(String filterValue) {
        updateValue("externalDataLdapAttributeFilterValue", filterValue);
    }

    @Override
    public Class<LdapDataSourceConfigurationSettings> getSettingKeyClass() {
        return LdapDataSourceConfigurationSettings.class;
    }

    /**
     * Copies each setting into a new LdapConnectionParameters. The password is decrypted on the
     * way, the security principal becomes the distinguished name, and the use-existing-certificate
     * flag is true exactly when a certificate id is stored.
     */
    public LdapConnectionParameters buildLdapConnectionParameters() {
        LdapConnectionParameters ldapConnectionParameters = new LdapConnectionParameters();
        ldapConnectionParameters.setServerAddress(getServerAddress());
        ldapConnectionParameters.setServerPort(getServerPort());
        ldapConnectionParameters.setBaseDn(getBaseDn());
        ldapConnectionParameters.setPassword(getPassword());
        ldapConnectionParameters.setContextFactory(getContextFactory());
        ldapConnectionParameters.setDistinguishedName(getSecurityPrincipal());
        ldapConnectionParameters.setSecurityType(getSecurityType());
        ldapConnectionParameters.setUseExistingCertificate(getCertificate() != null);
        ldapConnectionParameters.setCertificateVerification(getCertificateVerificationGroup());
        ldapConnectionParameters.setCertificate(getCertificate());
        ldapConnectionParameters.setSslVersion(getSslVersion());
        return ldapConnectionParameters;
    }
}
