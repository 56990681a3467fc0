/*
 * An ApplicationException carrying an ErrorCode, such as a CustomerSignupServiceErrorCode
 * constant. Each of the four constructors passes its arguments unchanged to the parent constructor
 * with the same signature.
 */
package com.lorlarix.footprints.business.customersignup;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * A customer sign-up failed.
 */
public class CustomerSignupServiceException extends ApplicationException {
	private static final long serialVersionUID = 219635204028668007L;

	public CustomerSignupServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public CustomerSignupServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * With a single Throwable argument, Java picks the two-argument constructor above over this
	 * varargs one, because a non-varargs match is preferred.
	 */
	public CustomerSignupServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	/**
	 * Use this form to pass both message parameters and a cause, since varargs cannot be followed
	 * by a Throwable.
	 */
	public CustomerSignupServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}
