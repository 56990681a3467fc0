/*
 * Exception for system preference service failures, where each constructor passes its arguments
 * unchanged to ApplicationException.
 */
package com.lorlarix.footprints.core.systempreference;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Service exception for default system preferences service failures
 */
public class SystemPreferencesServiceException extends ApplicationException {

	/**
	 * Protected no-argument constructor, usable only by subclasses and this package.
	 */
	protected SystemPreferencesServiceException() {
		// do nothing
	}

	/**
	 * Wraps an existing application exception.
	 */
	public SystemPreferencesServiceException(ApplicationException application) {
		super(application);
	}

	/**
	 * Takes an error code, message parameters and an underlying cause.
	 */
	public SystemPreferencesServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

	public SystemPreferencesServiceException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

	public SystemPreferencesServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public SystemPreferencesServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	private static final long serialVersionUID = 3070031192184641159L;

}
