package com.lorlarix.footprints.core.caching;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception used by Caching service.
 * 
 */
public class CachingServiceException extends ApplicationException {

    /**
     * Changing this breaks deserializing exceptions written with the current value.
     */
    private static final long serialVersionUID = -7793155454310941872L;

    /**
     * Constructor for class.
     */
    protected CachingServiceException() {
        // Intentionally empty
    }

    /**
     * Constructor for class.
     * 
     * @param applicationException Exception thrown by another component; is wrapped by this exception.
     */
    public CachingServiceException(ApplicationException applicationException) {
        // Wraps a failure raised by another component, so callers of the caching service see one
        // exception type.
        super(applicationException);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     */
    public CachingServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     * @param parameters Parameters inserted into error message for exception.
     */
    public CachingServiceException(ErrorCode errorCode, Object[] parameters) {
        // Parameters fill the message placeholders by position, e.g. {0} of NO_KEY_FOUND receives
        // parameters[0].
        super(errorCode, parameters);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     * @param causingException Causing exception.
     */
    public CachingServiceException(ErrorCode errorCode, Throwable causingException) {
        // Keeps the underlying throwable as the cause.
        super(errorCode, causingException);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     * @param parameters Parameters inserted into error message for exception.
     * @param causingException Causing exception.
     */
    public CachingServiceException(ErrorCode errorCode, Object[] parameters, Throwable causingException) {
        super(errorCode, parameters, causingException);
    }
}
