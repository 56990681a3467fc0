package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A null user or password is omitted rather than written as null. When both are set, user is
 * written before password. Unknown fields in incoming JSON are ignored.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "user", "password" })
@JsonIgnoreProperties(ignoreUnknown=true)
public class Credentials {

	@JsonProperty("user")
	private String _user;

	@JsonProperty("password")
	private String _password;

	/**
	 * 
	 * user name for authorization on the device
	 * 
	 */
	@JsonProperty("user")
	public String getUser() {
		return _user;
	}

	/**
	 * 
	 * user name for authorization on the device
	 * 
	 */
	@JsonProperty("user")
	public void setUser(String user) {
		this._user = user;
	}
	
	/**
	 * 
	 * password for authorization on the device
	 * 
	 */
	@JsonProperty("password")
	public String getPassword() {
		return _password;
	}

	/**
	 * 
	 * password for authorization on the device
	 * 
	 */
	@JsonProperty("password")
	public void setPassword(String password) {
		this._password = password;
	}

}
