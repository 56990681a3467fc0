package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Application exception for job scheduling. Each constructor passes its arguments unchanged to
 * ApplicationException.
 */
public class JobSchedulingServiceException extends ApplicationException {
    
    /**
     * Fixed serial version, so serialized exceptions stay readable across builds.
     */
    private static final long serialVersionUID = -8895839245432913781L;

    /**
     * Protected constructor to prevent accidental instantiation except from
     * sub-classes.
     */
    protected JobSchedulingServiceException() {
        // Empty implementation.
    }
    
    /**
     * Constructor
     * 
     * @param applicationException the parent application exception.
     */
    public JobSchedulingServiceException(ApplicationException applicationException) {
        // Wraps another application exception, so it surfaces as this type.
        super(applicationException);
    }
    
    /**
     * Constructor
     * 
     * @param errorCode the error code text.
     */
    public JobSchedulingServiceException(ErrorCode errorCode) {
        super(errorCode);
    }
    
    /**
     * Constructor
     * 
     * @param errorCode the error code text.
     * @param throwable the parent throwable.
     */
    public JobSchedulingServiceException(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
    
    /**
     * Constructor
     * 
     * @param errorCode the error code.
     * @param parameters the error message parameters.
     * @param throwable the parent throwable.
     */
    public JobSchedulingServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
        // Parameters fill message placeholders in order, e.g. JOB_ALREADY_EXISTS takes four. The
        // throwable keeps the cause.
        super(errorCode, parameters, throwable);
    }


    /**
     * Constructor
     * 
     * @param errorCode the error code.
     * @param parameters the parameters required in this error message.
     */
    public JobSchedulingServiceException
        (ErrorCode errorCode, Object[] parameters) {
        // Parameters without a cause. The array should supply one value per placeholder in the
        // code's message.
        super(errorCode, parameters);
    }
}
