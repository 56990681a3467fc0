/*
 * Exception for report scheduler failures; each constructor passes its arguments unchanged to
 * ApplicationException.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class ReportSchedulerException extends ApplicationException {

	private static final long serialVersionUID = -8895839245432913781L;

	protected ReportSchedulerException() {
	}

	/**
	 * Wraps an existing application exception.
	 */
	public ReportSchedulerException(ApplicationException applicationException) {
		super(applicationException);
	}

	public ReportSchedulerException(ErrorCode errorCode){
		super(errorCode);
	}

	public ReportSchedulerException(ErrorCode errorCode, Throwable throwable){
		super(errorCode, throwable);
	}

	/**
	 * Pass the message values in placeholder order, for example name, ID and URL for
	 * FAILED_TO_EXECUTE_REPORT; the throwable is kept as the cause.
	 */
	public ReportSchedulerException(ErrorCode errorCode, Object [] parameters, Throwable throwable){
		super(errorCode, parameters, throwable);
	}

	public ReportSchedulerException(ErrorCode errorCode, Object [] parameters){
		super(errorCode, parameters);
	}

}
