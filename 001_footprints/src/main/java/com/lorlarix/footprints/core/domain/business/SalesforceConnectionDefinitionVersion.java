/*
 * Carries the Salesforce connection settings of an external data source: user, password, token,
 * proxy flag, proxy address and port, each kept in the inherited value store under its own key.
 * The password passes through EncryptionUtils.encrypt on write and EncryptionUtils.decrypt on
 * read, so the store holds the encrypted form.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.SalesforceDataSourceConfigurationSettings;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class SalesforceConnectionDefinitionVersion extends ExternalDataSourceDefinitionVersion {
	
	private static final long serialVersionUID = -36649070772615451L;
	
	public String getUser() {
		// User and use-proxy are read through getRequiredValue. The token and proxy address and
		// port are read through plain getValue.
		return this.getRequiredValue("externalDataSalesforceUser", String.class);
	}
	
	public void setUser(String user) {
		this.updateValue("externalDataSalesforceUser", user);
	}
	
	/**
	 * Decrypts on every call; the plain password is not kept in the object.
	 */
	public String getPassword() {
		String encryptedPassword = this.getValue("externalDataSalesforcePassword", String.class);
		return EncryptionUtils.decrypt(encryptedPassword);
	}
	
	public void setPassword(String password) {
		String encryptedPassword = EncryptionUtils.encrypt(password);		
		this.updateValue("externalDataSalesforcePassword", encryptedPassword);
	}

	public String getToken() {
		return this.getValue("externalDataSalesforceToken", String.class);
	}
	
	public void setToken(String token) {
		this.updateValue("externalDataSalesforceToken", token);
	}
	
	public Boolean getUseProxy() {
		return this.getRequiredValue("externalDataSalesforceUseProxy", Boolean.class);
	}
	
	public void setUseProxy(Boolean useProxy) {
		this.updateValue("externalDataSalesforceUseProxy", useProxy);
	}
	
	public String getProxyIp() {
		return this.getValue("externalDataSalesforceProxyIp", String.class);
	}
	
	public void setProxyIp(String proxyIp) {
		this.updateValue("externalDataSalesforceProxyIp", proxyIp);
	}
	
	public Long getProxyPort() {
		return this.getValue("externalDataSalesforceProxyPort", Long.class);
	}
	
	public void setProxyPort(Long proxyPort) {
		this.updateValue("externalDataSalesforceProxyPort", proxyPort);
	}
	
	@Override
	public Class<SalesforceDataSourceConfigurationSettings> getSettingKeyClass() {
		return SalesforceDataSourceConfigurationSettings.class;
	}
}
