/*
 * Gives callers a distinct DataAccessServiceException subtype to catch; every constructor passes
 * its arguments unchanged to the matching superclass constructor, which keeps the error code,
 * message parameters and cause.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class NonUniqueItemLinkException extends DataAccessServiceException {

    private static final long serialVersionUID = -4395416898522719460L;

    /**
     * Sets no error code, and being protected it can be called only from subclasses and this
     * package.
     */
    protected NonUniqueItemLinkException() {

    }

    public NonUniqueItemLinkException(ApplicationException applicationException) {
        super(applicationException);
    }

    public NonUniqueItemLinkException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public NonUniqueItemLinkException(ErrorCode errorCode, Object[] parameters, Throwable anErrorCause) {
        super(errorCode, parameters, anErrorCause);
    }

    public NonUniqueItemLinkException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    public NonUniqueItemLinkException(ErrorCode errorCode) {
        super(errorCode);
    }
}
