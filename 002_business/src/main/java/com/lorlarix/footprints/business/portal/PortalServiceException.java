/*
 * Wraps an ErrorCode, with an optional cause and message parameters, in an ApplicationException.
 * Each constructor only forwards its arguments to the matching super constructor.
 */
package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Managing a portal or console failed.
 */
public class PortalServiceException extends ApplicationException {
	private static final long serialVersionUID = 4955830143221442555L;

	public PortalServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public PortalServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * Passing only an error code selects the one-argument constructor above, not this one with an
	 * empty array.
	 */
	public PortalServiceException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public PortalServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}
