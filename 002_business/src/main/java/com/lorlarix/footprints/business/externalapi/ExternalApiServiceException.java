/*
 * Application exception for a failed SOAP API request. It is built from an error code such as
 * those of ExternalApiServiceErrorCode, optional message parameters and an optional cause.
 */
package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * A request to the external SOAP API failed.
 */
public class ExternalApiServiceException extends ApplicationException {
	private static final long serialVersionUID = 4176899814167564490L;

	public ExternalApiServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ExternalApiServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * A lone Throwable after the code selects the cause constructor above, not this varargs one.
	 */
	public ExternalApiServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public ExternalApiServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}
