package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;

/**
 * Raised by SystemInstanceInfo while its static initializer runs, from a method that declares no
 * throws clause, so this type and ApplicationException are unchecked.
 */
public class SystemInstanceException extends ApplicationException {

    /** Explicitly define serialization ID for version control of serialized objects in future releases of the application. */
    private static final long serialVersionUID = 3960528635295386978L;

    /**
     * Constructor.
     */
    public SystemInstanceException() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param linkToPreviousError
     *            linkToPreviousError
     */
    public SystemInstanceException(final ApplicationException linkToPreviousError) {
        // Wraps an earlier application error as the cause of this one.
        super(linkToPreviousError);
    }

    /**
     * Constructor.
     * 
     * @param errorCode
     *            errorCode
     * @param parameters
     *            parameters
     * @param sourceThrowable
     *            sourceThrowable
     */
    public SystemInstanceException(final SystemInstanceErrorCode errorCode, final Object[] parameters,
                                   final Throwable sourceThrowable) {
        // The parameters fill the error code's message placeholders in order, e.g. {0} the
        // configuration URL path and {1} the reason for CONFIGURATION_FILE_ERROR.
        super(errorCode, parameters, sourceThrowable);
    }

    /**
     * Constructor.
     * 
     * @param errorCode
     *            errorCode
     * @param parameters
     *            parameters
     */
    public SystemInstanceException(final SystemInstanceErrorCode errorCode, final Object[] parameters) {
        super(errorCode, parameters);
    }

    /**
     * Constructor.
     * 
     * @param errorCode
     *            errorCode
     * @param sourceThrowable
     *            sourceThrowable
     */
    public SystemInstanceException(final SystemInstanceErrorCode errorCode, final Throwable sourceThrowable) {
        super(errorCode, sourceThrowable);
    }

    /**
     * Constructor.
     * 
     * @param errorCode
     *            errorCode
     */
    public SystemInstanceException(final SystemInstanceErrorCode errorCode) {
        super(errorCode);
    }

}
