package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * An incoming e-mail was dropped because its subject holds a filtered word.
 */
public class IncomingEmailFilteredWordException extends IncomingEmailException {
	private static final long serialVersionUID = 4127993054180247765L;

	public IncomingEmailFilteredWordException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}
}
