/*
 * Holds a registry key path for a request body that Jackson maps to JSON with a single "path"
 * property.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * NON_NULL leaves a null path out of the JSON entirely. ignoreUnknown lets JSON with extra
 * properties be read into this class without error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "path" })
@JsonIgnoreProperties(ignoreUnknown=true)
public class ManageWindowsRegistryKeyRequest {

	@JsonProperty("path")
	private String _path;


	/**
	 * 
	 * path of the registry key
	 * 
	 */
	@JsonProperty("path")
	public String getPath() {
		return _path;
	}

	/**
	 * 
	 * path of the registry key
	 * 
	 */
	@JsonProperty("path")
	public void setPath(String path) {
		this._path = path;
	}

}
