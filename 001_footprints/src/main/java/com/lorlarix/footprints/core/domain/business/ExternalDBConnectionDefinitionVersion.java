/*
 * Stores the settings of an external database connection as named values on the definition
 * version, reading and writing each through the inherited getValue family and updateValue. Most
 * getters return the raw stored value; the password is encrypted on write and decrypted on read,
 * the security type falls back to the NONE type name when blank, and the server address can be
 * split into its backslash-separated parts. getSettingKeyClass ties these values to the external
 * database settings class.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ExternalDatabaseDataSourceConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.net.DatabaseSecurityType;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

/**
 * Connection settings for an external database.
 *
 **/
@XmlTransient
public class ExternalDBConnectionDefinitionVersion extends ExternalDataSourceDefinitionVersion {

    private static final long serialVersionUID = 2283529893981760720L;
    private static final Log LOG = LogFactory.getLog();
    
    /**
     * The Java literal is two backslashes, which String.split reads as a regex matching one
     * literal backslash.
     */
    private static final String SERVER_ADDRESS_SPLITTER_VALUE = "\\\\";

    
    public ExternalDBConnectionDefinitionVersion() {
        super();
    }    
    
	/**
	 * Unlike most getters here, reads through getValueOrDefaultValue rather than getValue.
	 */
	public Boolean getIsMicrosoftCrm() {
		return getValueOrDefaultValue("isMicrosoftCrmExternalDatabaseDataSource", Boolean.class);
	}

	public void setIsMicrosoftCrm(Boolean isMicrosoftCrm) {
		updateValue("isMicrosoftCrmExternalDatabaseDataSource", isMicrosoftCrm);
	}
	
	public String getServerAddress() {
		return getValue("externalDataServerAddress", String.class);
	}
	
	public void setServerAddress(String externalDBSqlServerAddress) {
		updateValue("externalDataServerAddress", externalDBSqlServerAddress);
	}
	
	public String getServerPort() {
		return getValue("externalDataServerPort", String.class);
	}
	
	public void setServerPort(String externalDBSqlServerPort) {
		updateValue("externalDataServerPort", externalDBSqlServerPort);
	}
	
	public String getServerSchema() {
		return getValue("externalDataServerSchema", String.class);
	}
	
	public void setServerSchema(String externalDBSqlServerSchema) {
		updateValue("externalDataServerSchema", externalDBSqlServerSchema);
	}
	
	/**
	 * The stored value is encrypted. An unset value reads as "". If decryption fails, the error is
	 * logged and an IllegalStateException is thrown.
	 */
	public String getPassword() {
		String encryptedPassword = getValue("externalDataSqlPassword", String.class);
		String password = "";
		// isEmpty treats both null and "" as unset, so neither reaches decrypt.
		if (StringUtils.isEmpty(encryptedPassword)) {
			return password;
		}
		
		try {
			password = EncryptionUtils.decrypt(encryptedPassword);
		} catch (EncryptionUtilsException e) {
			LOG.error(e, "Unable to decrypt password for external database connection.");
			throw new IllegalStateException("Unable to decrypt password for external database connection.", e);
		}
		
		return password;
	}
	
	public void setPassword(String externalDBSqlPassword) {
		// Encrypts before storing, so only ciphertext is kept under the key that getPassword
		// decrypts.
		String encryptedPassword = EncryptionUtils.encrypt(externalDBSqlPassword);
		updateValue("externalDataSqlPassword", encryptedPassword);
	}
	
	public String getUserName() {
		return getValue("externalDataSqlUserName", String.class);
	}
	
	public void setUserName(String externalDBSqlUserName) {
		updateValue("externalDataSqlUserName", externalDBSqlUserName);
	}
	
    public String getDatabaseEngineType() {
	    return getValue("externalDataSqlDatabaseEngineType", String.class);
	}
	
	public void setDatabaseEngineType(String externalDBSqlDatabaseEngineType) {
	    updateValue("externalDataSqlDatabaseEngineType", externalDBSqlDatabaseEngineType);
	}
	
	public String getSecurityType() {
		String securityType = getValue("externalDataSqlSecureType", String.class);
		// Blank covers null, empty and whitespace-only values; the fallback is only returned, not
		// written back, so the stored value stays as it was.
		if (StringUtils.isBlank(securityType)) {
		    securityType = DatabaseSecurityType.NONE.getTypeName();
		}
		return securityType;
	}
	
	public void setSecurityType(String externalDBSqlSecureType) {
		updateValue("externalDataSqlSecureType", externalDBSqlSecureType);
	}
	
	public Boolean getIsExistingCertificate() {
		// Reads through getRequiredValue, while getCertificate uses getValue.
		return getRequiredValue("externalDataSqlExistingCertificate", Boolean.class);
	}
	
	/**
	 * Takes a primitive boolean, so null cannot be passed; the value is autoboxed when stored.
	 */
	public void setIsExistingCertificate(boolean isExternalDBSqlCertificateExists) {
		updateValue("externalDataSqlExistingCertificate", isExternalDBSqlCertificateExists);
	}
	
	public Long getCertificate() {
		return getValue("externalDataSqlCertificate", Long.class);
	}
	
	public void setCertificate(Long externalDBSqlCertificate) {
		updateValue("externalDataSqlCertificate", externalDBSqlCertificate);
	}
	
	public String getTableOrView() {
		return getValue("externalDataSqlTableOrView", String.class);
	}
	
	public void setTableOrView(String externalDBSqlTableOrView) {
		updateValue("externalDataSqlTableOrView", externalDBSqlTableOrView);
	}
	
	public Boolean getIsOdbc() {
		return getValue("externalDataSqlIsOdbc", Boolean.class);
	}
	
	public void setIsOdbc(Boolean externalDBSqlIsOdbc) {
		updateValue("externalDataSqlIsOdbc", externalDBSqlIsOdbc);
	}
	
	public String getOdbcDataSource() {
		return getValue("externalDataSqlOdbcDataSource", String.class);
	}
	
	public void setOdbcDataSource(String externalDBSqlOdbcDataSource) {
		updateValue("externalDataSqlOdbcDataSource", externalDBSqlOdbcDataSource);
	}

    @Override
    public Class<ExternalDatabaseDataSourceConfigurationSettings> getSettingKeyClass() {
        return ExternalDatabaseDataSourceConfigurationSettings.class;
    }
    
    /**
     * Splits serverAddress on backslashes into an array of Strings, so the result can have different length,
     * for example serverAddress=domainName gives a single element array,
     * serverAddress=domainName\SsvrInstance gives an array of two elements,
     * serverAddress=203.0.113.10\someDomain\SsvrInstance gives an array of three elements.
     * 
     * @return String[]
     */
    public String[] getSplittedServerAddress() {
        // Requires a server address to be set, since split is called on it directly; split also
        // drops trailing empty parts, so host followed by one backslash gives a single element,
        // while a leading backslash yields an empty first element.
        return getServerAddress().split(SERVER_ADDRESS_SPLITTER_VALUE);
    }
}
