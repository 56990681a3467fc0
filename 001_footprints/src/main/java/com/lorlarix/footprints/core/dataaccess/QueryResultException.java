/*
 * Gives callers a distinct DataAccessServiceException subtype to catch; each constructor forwards
 * its error code, message parameters and cause unchanged to the superclass.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class QueryResultException extends DataAccessServiceException {
    
    private static final long serialVersionUID = -4395416898522719460L;

    /**
     * Sets no error code; being protected, only subclasses and this package can call it.
     */
    protected QueryResultException() {
        
    }
    
    public QueryResultException(ApplicationException applicationException) {
        super(applicationException);
    }

    public QueryResultException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public QueryResultException(ErrorCode errorCode, Object[] parameters, Throwable anErrorCause) {
        super(errorCode, parameters, anErrorCause);
    }

    public QueryResultException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    public QueryResultException(ErrorCode errorCode) {
        super(errorCode);
    }
}
