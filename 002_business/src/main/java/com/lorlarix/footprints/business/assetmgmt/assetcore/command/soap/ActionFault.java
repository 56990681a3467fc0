package com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap;

import com.lorlarix.footprints.assetcore.ActionFaultDocument;

/**
 * The action fault of the SOAP port of the asset management server; it carries the server's error code.
 */
public class ActionFault extends Exception {

	private static final long serialVersionUID = 43325950701112294L;

	private final ActionFaultDocument _faultInfo;

	public ActionFault(String message, ActionFaultDocument faultInfo) {
		super(message);
		_faultInfo = faultInfo;
	}

	public ActionFaultDocument getFaultInfo() {
		return _faultInfo;
	}
}
