package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception class to use for Data Access service exceptions.
 * 
 */
public class DataAccessServiceException extends ApplicationException {

    /**
     * Changing this breaks reading exceptions serialized with the current value.
     */
    private static final long serialVersionUID = -5536409356642024600L;

    /**
     * Constructor for class.
     */
    protected DataAccessServiceException() {
        // Intentionally empty
    }

    /**
     * Constructor for class.
     * 
     * @param applicationException Exception thrown by another component; is wrapped by this exception.
     */
    public DataAccessServiceException(ApplicationException applicationException) {
        // Wraps a failure from another component, so the data access service surfaces one
        // exception type.
        super(applicationException);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     * @param causingException Causing exception.
     */
    public DataAccessServiceException(ErrorCode errorCode, Throwable causingException) {
        super(errorCode, causingException);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     * @param parameters Parameters inserted into error message for exception.
     * @param causingException Causing exception.
     */
    public DataAccessServiceException(ErrorCode errorCode, Object[] parameters, Throwable causingException) {
        // Parameters fill the message placeholders by position, e.g. schema, table and dialect for
        // SQL_EXCEPTION_DURING_ID_GENERATION. The cause is kept.
        super(errorCode, parameters, causingException);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     * @param parameters Parameters inserted into error message for exception.
     */
    public DataAccessServiceException(ErrorCode errorCode, Object... parameters) {
        super(errorCode, parameters);
    }

    /**
     * Constructor for class.
     * 
     * @param errorCode Error code.
     */
    public DataAccessServiceException(ErrorCode errorCode) {
        // Suits codes whose message has no placeholders, such as DOMAIN_OBJECT_NOT_FOUND.
        super(errorCode);
    }
}
