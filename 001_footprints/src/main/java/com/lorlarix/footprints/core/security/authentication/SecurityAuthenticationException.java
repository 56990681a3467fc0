/*
 * Exception type for authentication failures, built from an error code with optional message
 * arguments and cause, or by wrapping another ApplicationException. Every constructor forwards
 * unchanged to the matching ApplicationException constructor.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class SecurityAuthenticationException extends ApplicationException {

    private static final long serialVersionUID = 8991237945187622019L;

    /**
     * Protected, so only subclasses and this package can create one without an error code.
     */
    protected SecurityAuthenticationException() {
        super();
    }

    public SecurityAuthenticationException(ApplicationException applicationException) {
        super(applicationException);
    }

    public SecurityAuthenticationException(ErrorCode errorCode) {
        super(errorCode);
    }

    public SecurityAuthenticationException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public SecurityAuthenticationException(ErrorCode errorCode, Object[] arguments) {
        super(errorCode, arguments);
    }

    public SecurityAuthenticationException(ErrorCode errorCode, Object[] arguments, Throwable cause) {
        super(errorCode, arguments, cause);
    }
}
