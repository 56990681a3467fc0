/*
 * Container failure exception with four constructors that pass the error code, parameters and
 * cause straight to ApplicationException.
 */
package com.lorlarix.footprints.business.container;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Failure of a container operation.
 */
public class ContainerServiceException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public ContainerServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public ContainerServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	/**
	 * A Throwable second argument binds here rather than to the varargs form, since Java tries
	 * fixed-arity overloads first.
	 */
	public ContainerServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public ContainerServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}
