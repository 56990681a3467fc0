/*
 * Pairs an ErrorCode, usually one from ReportValidationErrorCode, with the values its message
 * needs, and passes both unchanged to ApplicationException.
 */
package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * A report that cannot be saved as it is.
 */
public class ReportValidationException extends ApplicationException {

	private static final long serialVersionUID = -3416752799567741189L;

	public ReportValidationException(ErrorCode errorCode, Object... parameters) {
		super(errorCode, parameters);
	}
}
