/*
 * Exception type for licensing failures that carries a LicensingServiceErrorCode or another
 * ErrorCode, with optional message parameters and cause, and passes every argument straight to
 * ApplicationException.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class LicensingServiceException extends ApplicationException {

    private static final long serialVersionUID = 1257820821858588528L;

    /**
     * Protected so that only subclasses and this package can create an exception with no error
     * code.
     */
    protected LicensingServiceException() {
        super();
    }

    public LicensingServiceException(ApplicationException applicationException) {
        super(applicationException);
    }

    public LicensingServiceException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    /**
     * The parameters fill the error code's message placeholders in order, for example {0}.
     */
    public LicensingServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }

    public LicensingServiceException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    public LicensingServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

}
