/*
 * Exception raised by the external feed service: it carries one ExternalFeedServiceErrorCode with
 * optional message parameters and a cause. Each constructor passes its arguments to the matching
 * ApplicationException constructor.
 */
package com.lorlarix.footprints.core.externalfeed;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

@SuppressWarnings("javadoc")
public class ExternalFeedServiceException extends ApplicationException {

	private static final long serialVersionUID = 4198854675906267481L;

	protected ExternalFeedServiceException() {
		super();
	}

	public ExternalFeedServiceException(ApplicationException applicationException) {
		super(applicationException);
	}

	public ExternalFeedServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
		super(errorCode, parameters, throwable);
	}

	public ExternalFeedServiceException(ErrorCode errorCode, Object[] parameters) {
		super(errorCode, parameters);
	}

	public ExternalFeedServiceException(ErrorCode errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

	public ExternalFeedServiceException(ErrorCode errorCode) {
		super(errorCode);
	}
	
}
