/*
 * Carries a translation failure as an ApplicationException, built from an error code with optional
 * message parameters and cause, or by wrapping another ApplicationException. Each constructor only
 * passes its arguments on to the matching superclass constructor.
 */
package com.lorlarix.footprints.core.translation;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class TranslationServiceException extends ApplicationException {

    private static final long serialVersionUID = 2493176087891423417L;
    
    /**
     * Protected, so only subclasses and classes in this package can create an instance without an
     * error code.
     */
    protected TranslationServiceException() { super(); }
    
    public TranslationServiceException(ApplicationException applicationException) {
        super(applicationException);
    }

    public TranslationServiceException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public TranslationServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }

    public TranslationServiceException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    public TranslationServiceException(ErrorCode errorCode) {
        super(errorCode);
    }
}
