/*
 * Exception type for the audit trail service. Every constructor passes its arguments unchanged to
 * ApplicationException, so an error code, its message parameters and a cause can be combined as
 * needed, or an existing application exception can be wrapped.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception thrown by {@link AuditTrailService}.
 */
public class AuditTrailServiceException extends ApplicationException {

    private static final long serialVersionUID = 8817468391653602377L;

    /**
     * Protected, so only subclasses and classes in this package can create an instance without an
     * error code.
     */
    protected AuditTrailServiceException() {
    }

    public AuditTrailServiceException(ApplicationException applicationException) {
        super(applicationException);
    }

    public AuditTrailServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    public AuditTrailServiceException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    public AuditTrailServiceException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public AuditTrailServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }

}
