package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ApiFaultDocument;

/**
 * The API fault of the SOAP port of the asset management server; it carries the server's error code.
 */
public class ApiFault extends Exception {

	private static final long serialVersionUID = 90281694328628603L;

	private final ApiFaultDocument _faultInfo;

	public ApiFault(String message, ApiFaultDocument faultInfo) {
		super(message);
		_faultInfo = faultInfo;
	}

	public ApiFaultDocument getFaultInfo() {
		return _faultInfo;
	}
}
