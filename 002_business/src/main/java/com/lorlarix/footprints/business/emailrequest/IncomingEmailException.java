/*
 * Application exception for a failed incoming e-mail. It carries optional error details, which
 * callers attach after construction.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Processing an incoming e-mail failed. The error details say how to answer the sender.
 */
public class IncomingEmailException extends ApplicationException {
	private static final long serialVersionUID = 7300483916757873226L;
	/**
	 * No constructor sets this, so it stays null until setErrorDetails is called.
	 */
	private EmailErrorDetails _errorDetails;

	public IncomingEmailException(ErrorCode errorCode) {
		super(errorCode);
	}

	public IncomingEmailException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	/**
	 * For a call such as (code, someThrowable), Java picks the Throwable constructor over this
	 * varargs one, so a lone Throwable becomes the cause and not a message parameter.
	 */
	public IncomingEmailException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}

	public IncomingEmailException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

	public EmailErrorDetails getErrorDetails() {
		return _errorDetails;
	}

	public void setErrorDetails(EmailErrorDetails errorDetails) {
		_errorDetails = errorDetails;
	}
}
