package com.lorlarix.footprints.core.taskmanagement.original;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * @Description  
 * This class implements a custom exception for the TaskManagementService.
 *
 */

public class TaskManagementServiceException extends ApplicationException {

    /**
     * Kept fixed so serialized instances of this exception stay readable across builds; change it
     * only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 8310552562421289159L;

    /**
     * Default constructor
     */
    protected TaskManagementServiceException() {
        // Protected, so outside callers must supply an error code or a cause; subclasses may still
        // call it.
        super();
    }

    /**
     * @param throwable
     */
    public TaskManagementServiceException(ApplicationException throwable) {
        // Accepts only an ApplicationException; any other Throwable has to go through a
        // constructor that also takes an ErrorCode.
        super(throwable);
    }

    /**
     * @param code
     */
    public TaskManagementServiceException(ErrorCode code) {
        super(code);
    }

    /**
     * @param code
     * @param parameters
     */
    public TaskManagementServiceException(ErrorCode code, Object[] parameters) {
        super(code, parameters);
    }

    /**
     * @param code
     * @param throwable
     */
    public TaskManagementServiceException(ErrorCode code, Throwable throwable) {
        super(code, throwable);
    }

    /**
     * @param code
     * @param parameters
     * @param throwable
     */
    public TaskManagementServiceException(ErrorCode code, Object[] parameters, Throwable throwable) {
        super(code, parameters, throwable);
    }
}
