package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The credentials nest as an object under "credentials". With none set the body serializes as {}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "credentials" })
@JsonIgnoreProperties(ignoreUnknown=true)
public class OpenSessionRestRequest {

	/**
	 * 
	 * credentials for authorization on the device
	 * 
	 */
	@JsonProperty("credentials")
	private Credentials _credentials;

	/**
	 * 
	 * credentials for authorization on the device
	 * 
	 */
	@JsonProperty("credentials")
	public Credentials getCredentials() {
		return _credentials;
	}

	/**
	 * 
	 * credentials for authorization on the device
	 * 
	 */
	@JsonProperty("credentials")
	public void setCredentials(Credentials credentials) {
		this._credentials = credentials;
	}
	
}
