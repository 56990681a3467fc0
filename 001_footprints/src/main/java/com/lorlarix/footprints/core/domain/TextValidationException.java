/*
 * Application exception raised for text validation failures. Each constructor passes its arguments
 * unchanged to ApplicationException, pairing an ErrorCode, such as those in
 * TextValidationErrorCode, with message parameters and an optional cause.
 */
package com.lorlarix.footprints.core.domain;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class TextValidationException extends ApplicationException {

    private static final long serialVersionUID = -8882639323809400409L;

    /**
     * Protected, so only subclasses and classes in this package can create an exception without an
     * error code.
     */
    protected TextValidationException() {}

    /**
     * Creates an application exception that is attached to the provided exception.
     * @param applicationException
     */
    public TextValidationException(ApplicationException applicationException) {
        super(applicationException);
    }

    public TextValidationException(ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * The parameters fill the code's message placeholders in order; for the maximum-length code,
     * pass the name first, then the length.
     */
    public TextValidationException(ErrorCode errorCode, Object... parameters) {
        super(errorCode, parameters);
    }

    public TextValidationException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public TextValidationException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        super(errorCode, parameters, throwable);
    }
}
