package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * FileStorageService names this class as its default exception type. It carries an error code,
 * optional message parameters and an optional cause.
 */
public class FileStorageServiceException extends ApplicationException {

    private static final long serialVersionUID = 6316603992320031896L;

    /**
     * Constructor.
     */
    protected FileStorageServiceException() {
        // Creates an exception with no error code, usable only by subclasses and this package.
        super();
    }

    /**
     * Constructor.
     *
     * @param applicationException Application exception details
     */
    public FileStorageServiceException(final ApplicationException applicationException) {
        super(applicationException);
    }

    /**
     * Constructor.
     *
     * @param errorCode the error code
     */
    public FileStorageServiceException(final ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * Constructor.
     *
     * @param errorCode the error code
     * @param parameters message parameters
     */
    public FileStorageServiceException(final ErrorCode errorCode, final Object[] parameters) {
        // The parameters fill {0}, {1} and so on in order, so supply as many as the code's message
        // expects.
        super(errorCode, parameters);
    }

    /**
     * Constructor.
     *
     * @param errorCode the error code
     * @param causeAndTrace throwable causing the exception
     */
    public FileStorageServiceException(final ErrorCode errorCode, final Throwable causeAndTrace) {
        // The cause is kept so its stack trace stays attached to the error code.
        super(errorCode, causeAndTrace);
    }

    /**
     * Constructor.
     *
     * @param errorCode the error code
     * @param parameters message parameters
     * @param causeAndTrace throwable causing the exception
     */
    public FileStorageServiceException(final ErrorCode errorCode, final Object[] parameters, final Throwable causeAndTrace) {
        super(errorCode, parameters, causeAndTrace);
    }
}
