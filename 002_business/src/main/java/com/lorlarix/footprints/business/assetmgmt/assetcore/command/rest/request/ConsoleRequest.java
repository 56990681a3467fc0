package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields are left out of the JSON, and unknown incoming fields are ignored. deviceId and ssl
 * are primitives, so they are always written, as 0 and false by default. Only context can be
 * omitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "deviceId", "context" })
@JsonIgnoreProperties(ignoreUnknown=true)
public class ConsoleRequest {

	@JsonProperty("deviceId")
	private int _deviceId;

	@JsonProperty("context")
	private String _context;
	
	// Written as "ssl" after deviceId and context, since the property order does not list it.
	@JsonProperty("ssl")
	private boolean _useSSL;

	
	/**
	 * 
	 * @return true if use ssl for rdp connections
	 */
	@JsonProperty("ssl")
	public boolean getSsl() {
		return _useSSL;
	}

	/**
	 * 
	 * @param isSSL
	 *            - true if use ssl for rdp connections
	 */
	@JsonProperty("ssl")
	public void setSsl(boolean isSSL) {
		this._useSSL = isSSL;
	}
	/**
	 * 
	 * description of the device to retrieve information about
	 * 
	 */
	@JsonProperty("deviceId")
	public int getDeviceId() {
		return _deviceId;
	}

	/**
	 * 
	 * description of the device to retrieve information about
	 * 
	 */
	@JsonProperty("deviceId")
	public void setDeviceId(int deviceId) {
		this._deviceId = deviceId;
	}

	@JsonProperty("context")
	public String getContext() {
		return _context;
	}

	@JsonProperty("context")
	public void setContext(String context) {
		this._context = context;
	}

}
