package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * {@link SecurityServiceException} should be thrown by the Security Service and
 * all of its subcomponents when it encounters an error it feels may be
 * remediated.
 * 
 * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException
 */
public class SecurityServiceException extends ApplicationException {
	private static final long serialVersionUID = 4407143385256253895L;

	/**
	 * Protected, so only subclasses and classes in this package can create an instance without an
	 * error code.
	 */
	protected SecurityServiceException() {
	}

	public SecurityServiceException(ApplicationException appException) {
		super(appException);
	}

	public SecurityServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public SecurityServiceException(ErrorCode errorCode, Object... args) {
		super(errorCode, args);
	}

	/**
	 * Pairs an error code with the underlying cause so that the original failure is kept.
	 */
	public SecurityServiceException(ErrorCode errorCode, Throwable t) {
		super(errorCode, t);
	}

	public SecurityServiceException(ErrorCode errorCode, Object[] args, Throwable t) {
		super(errorCode, args, t);
	}

}
