/*
 * Serializable reply to a session open request, holding the session id and whether credentials are
 * required.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

/**
 *
 * OpenSessionResponse  
 * Response object for session opening request to a probe. 
 * 
 */
public class OpenSessionResponse implements Serializable {

	private static final long serialVersionUID = 8467788333261952559L;
	/**
	 * Public codes for callers to compare against; nothing in this class reads or sets them.
	 */
	public static final Integer CREDENTIALS_REQUIRED_ERROR_CODE = 16227;
	public static final Integer OPEN_SESSION_SERVICE_FAILED = 1;
	
	private String _sessionId;
	/**
	 * Primitive, so it reads false until it is set.
	 */
	private boolean _credentialsRequired;
	
	public String getSessionId() {
		return _sessionId;
	}

	public void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}

	public boolean getCredentialsRequired() {
		return _credentialsRequired;
	}

	public void setCredentialsRequired(boolean credentialsRequired) {
		this._credentialsRequired = credentialsRequired;
	}

}
