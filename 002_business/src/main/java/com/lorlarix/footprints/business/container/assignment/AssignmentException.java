/*
 * Assignment failure exception with four constructors that pass the error code, parameters and
 * cause straight to ApplicationException.
 */
package com.lorlarix.footprints.business.container.assignment;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Assignment validation failure.
 */
public class AssignmentException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public AssignmentException(ErrorCode errorCode) {
		super(errorCode);
	}

	public AssignmentException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	/**
	 * A Throwable second argument binds here rather than to the varargs form, since Java tries
	 * fixed-arity overloads first.
	 */
	public AssignmentException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public AssignmentException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

}
