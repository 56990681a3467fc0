/*
 * Application exception tied to an ErrorCode. The four constructors pass the code, optional
 * message parameters and an optional cause straight to ApplicationException.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of a business process operation.
 */
public class BusinessProcessServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public BusinessProcessServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public BusinessProcessServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public BusinessProcessServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * Use this form to give both parameters and a cause; a varargs parameter cannot come before
	 * the Throwable, so the array is explicit here.
	 */
	public BusinessProcessServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}
