/*
 * Carries the ErrorCode, optional message parameters and optional cause for external data
 * failures, passing each one straight to ApplicationException. The external-data service
 * interfaces in this package name this class in their @DefaultServiceException annotation.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class ExternalDataServiceException extends ApplicationException {
	private static final long serialVersionUID = 8204453687002855628L;

	public ExternalDataServiceException(ApplicationException applicationException) {
		super(applicationException);
	}

	public ExternalDataServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
    	super(errorCode, parameters, throwable);
    }

	public ExternalDataServiceException(ErrorCode errorCode, Object[] parameters) {
    	super(errorCode, parameters);
    }

    public ExternalDataServiceException(ErrorCode errorCode, Throwable throwable) {
    	super(errorCode, throwable);
    }

    public ExternalDataServiceException(ErrorCode errorCode) {
    	super(errorCode);
    }

    /**
     * Protected, so only subclasses and classes in this package can create an instance without an
     * error code.
     */
    protected ExternalDataServiceException() {
    	super();
    }
}
