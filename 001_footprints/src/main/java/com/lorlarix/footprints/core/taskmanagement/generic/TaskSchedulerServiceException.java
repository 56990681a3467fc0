package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * @Description  
 * This class implements a custom exception for the TaskSchedulerService.
 * 
 */

public class TaskSchedulerServiceException extends ApplicationException {

    /**
     * Kept fixed so serialized instances of this exception stay readable across builds; change it
     * only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 2311888670270780733L;

    /**
     * Default constructor
     */
    protected TaskSchedulerServiceException() {
        // Protected, so outside callers must supply an error code or a cause; subclasses may still
        // call it.
        super();
    }

    /**
     * @param throwable
     */
    public TaskSchedulerServiceException(ApplicationException throwable) {
        // Accepts only an ApplicationException; any other Throwable has to go through a
        // constructor that also takes an ErrorCode.
        super(throwable);
    }

    /**
     * @param code
     */
    public TaskSchedulerServiceException(ErrorCode code) {
        super(code);
    }

    /**
     * @param code
     * @param parameters
     */
    public TaskSchedulerServiceException(ErrorCode code, Object[] parameters) {
        super(code, parameters);
    }

    /**
     * @param code
     * @param throwable
     */
    public TaskSchedulerServiceException(ErrorCode code, Throwable throwable) {
        super(code, throwable);
    }

    /**
     * @param code
     * @param parameters
     * @param throwable
     */
    public TaskSchedulerServiceException(ErrorCode code, Object[] parameters, Throwable throwable) {
        super(code, parameters, throwable);
    }
}
