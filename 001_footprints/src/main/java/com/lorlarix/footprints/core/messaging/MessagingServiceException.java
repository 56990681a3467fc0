/*
 * Application exception for messaging failures, built from an ErrorCode such as those in
 * MessagingServiceErrorCode, optionally with message parameters and a cause. Each constructor
 * passes its arguments straight to ApplicationException.
 */
package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class MessagingServiceException extends ApplicationException {
	private static final long serialVersionUID = -5253313875795871027L;

	protected MessagingServiceException() {
		super();
	}
	
	/**
	 * Wraps another ApplicationException by handing it to the superclass as-is.
	 */
	public MessagingServiceException(ApplicationException applicationException) {
		super(applicationException);
	}

	public MessagingServiceException(ErrorCode errorCode) {
		super(errorCode);
	}

	public MessagingServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public MessagingServiceException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

	public MessagingServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}
}
