package com.lorlarix.footprints.core.systeminformation;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception thrown by SystemInformationService.
 */
public class SystemInformationServiceException extends ApplicationException {

    /** This class serial version UID. */
    private static final long serialVersionUID = -5689846657184729932L;

    /**
     * Protected constructor.
     */
    protected SystemInformationServiceException() {
    }

    /**
     * Create a new instance of SystemInformationServiceException.
     *
     * @param applicationException
     *                The application exception.
     */
    public SystemInformationServiceException(final ApplicationException applicationException) {
        // Wraps an existing ApplicationException instead of building a new error code.
        super(applicationException);
    }

    /**
     * Create a new instance of SystemInformationServiceException.
     *
     * @param errorCode
     *                The error code.
     */
    public SystemInformationServiceException(final ErrorCode errorCode) {
        // ERROR_READING_INSTALLED_CONFIGURATION_FILE is the only code this service defines.
        super(errorCode);
    }

    /**
     * Create a new instance of SystemInformationServiceException.
     *
     * @param errorCode
     *                The error code.
     * @param parameters
     *                The message parameters.
     */
    public SystemInformationServiceException(final ErrorCode errorCode, final Object[] parameters) {
        // The parameters array is passed to ApplicationException unchanged.
        super(errorCode, parameters);
    }

    /**
     * Create a new instance of SystemInformationServiceException.
     *
     * @param errorCode
     *                The error code.
     * @param throwable
     *                The throwable cause (which is saved for later retrieval by the getCause() method).
     */
    public SystemInformationServiceException(final ErrorCode errorCode, final Throwable throwable) {
        // Keeps the cause so a file read failure stays reachable through getCause().
        super(errorCode, throwable);
    }

    /**
     * Create a new instance of SystemInformationServiceException.
     *
     * @param errorCode
     *                The error code.
     * @param parameters
     *                The message parameters.
     * @param throwable
     *                The throwable cause (which is saved for later retrieval by the getCause() method).
     */
    public SystemInformationServiceException(final ErrorCode errorCode, final Object[] parameters,
            final Throwable throwable) {
        // Combines message parameters and cause; all three go to the superclass unchanged.
        super(errorCode, parameters, throwable);
    }

}
