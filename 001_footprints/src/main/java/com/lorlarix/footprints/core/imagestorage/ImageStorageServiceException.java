package com.lorlarix.footprints.core.imagestorage;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Image storage service exception that is a sub class of application exception
 */
public class ImageStorageServiceException extends ApplicationException {
    
    /**
     * Fixed serial version, so serialized exceptions stay readable across builds.
     */
    private static final long serialVersionUID = 4007404583843300071L;
       
    /**
     * Protected constructor to prevent accidental instantiation except from
     * sub-classes.
     */
    protected ImageStorageServiceException() {
        // Empty implementation.
    }
    
    /**
     * Constructor
     * 
     * @param applicationException the parent application exception.
     */
    public ImageStorageServiceException(ApplicationException applicationException) {
        // Wraps another application exception, so callers catching this type also receive failures
        // raised under other application exception types.
        super(applicationException);
    }
    
    /**
     * Constructor
     * 
     * @param errorCode the error code text.
     */
    public ImageStorageServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * Constructor
     * 
     * @param errorCode the error code.
     * @param parameters the parameters required in this error message.
     */
    public ImageStorageServiceException
        (ErrorCode errorCode, Object[] parameters) {
        // Parameters fill the placeholders of the error code's message in array order, e.g. the
        // extension for {0} in FILE_EXTENSION_IS_NOT_ALLOWED.
        super(errorCode, parameters);
    }

    /**
     * Constructor
     * 
     * @param errorCode the error code text.
     * @param throwable the parent throwable.
     */
    public ImageStorageServiceException(ErrorCode errorCode, Throwable throwable) {
        // Keeps the underlying cause alongside the error code.
        super(errorCode, throwable);
    }
    /**
     * Constructor
     * 
     * @param errorCode the error code.
     * @param parameters the error message parameters.
     * @param throwable the parent throwable.
     */
    public ImageStorageServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        // Combines message parameters with an underlying cause.
        super(errorCode, parameters, throwable);
    }
}
