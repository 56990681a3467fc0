/*
 * Carries an ErrorCode, with an optional cause and message parameters, in an ApplicationException.
 * Every constructor forwards its arguments unchanged to the matching super constructor.
 */
package com.lorlarix.footprints.business.passwordreset;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Registering for or resetting a password failed.
 */
public class PasswordResetServiceException extends ApplicationException {
	private static final long serialVersionUID = 8766745354575955020L;

	public PasswordResetServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public PasswordResetServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * A caller that has both parameters and a cause must use the array form below, because a
	 * varargs parameter has to come last.
	 */
	public PasswordResetServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public PasswordResetServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}
