/*
 * Exception type for the authentication administration service; each constructor passes its
 * arguments unchanged to the matching ApplicationException constructor. Callers either give an
 * error code, optionally with message arguments and a cause, or wrap an existing
 * ApplicationException.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class SecurityAuthenticationAdministrationServiceException extends ApplicationException {

    private static final long serialVersionUID = 3599415438177393585L;

    /**
     * Protected, so only subclasses and classes in this package can create one without an error
     * code.
     */
    protected SecurityAuthenticationAdministrationServiceException() {
        super();
    }

    public SecurityAuthenticationAdministrationServiceException(ApplicationException exception) {
        super(exception);
    }

    public SecurityAuthenticationAdministrationServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    public SecurityAuthenticationAdministrationServiceException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public SecurityAuthenticationAdministrationServiceException(ErrorCode errorCode, Object[] arguments) {
        super(errorCode, arguments);
    }

    public SecurityAuthenticationAdministrationServiceException(ErrorCode errorCode, Object[] arguments, Throwable cause) {
        super(errorCode, arguments, cause);
    }
}
