package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

import java.util.Arrays;

/**
 * User management exception. Base type of the all User Management Service exceptions
 */
public class UserManagementServiceException extends ApplicationException {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -800704441056179034L;

    /**
     * Only subclasses can create an instance without an error code.
     */
    protected UserManagementServiceException() {
    }

    
    /**
     * User management exception
     *
     * @param applicationException application exception
     */
    public UserManagementServiceException(ApplicationException applicationException) {
        super(applicationException);
    }

    
    /**
     * User management exception
     *
     * @param errorCode error code
     */
    public UserManagementServiceException(ErrorCode errorCode) {
        super(errorCode);
    }

    
    /**
     * User management exception
     *
     * @param errorCode  error code
     * @param parameters error message parameters
     */
    public UserManagementServiceException(ErrorCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    /**
     * User management exception
     *
     * @param errorCode error code
     * @param cause     cause exception (nested exception)
     */
    public UserManagementServiceException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * User management exception
     *
     * @param errorCode  error code
     * @param parameters error message parameters
     * @param cause      cause exception (nested exception)
     */
    public UserManagementServiceException(ErrorCode errorCode, Object[] parameters, Throwable cause) {
        super(errorCode, parameters, cause);
    }

    
    /**
     * User management exception
     *
     * @param errorCode  error code
     * @param params Params
     */
    public UserManagementServiceException(ErrorCode errorCode, String ... params) {
        // The String varargs are copied into an array whose runtime type is Object[]. For {"a",
        // "b"} this gives Object[]{"a", "b"}, so the call binds to the (ErrorCode, Object[])
        // constructor instead of this one again. A String[] argument would pick this more specific
        // overload and recurse. A null array throws NullPointerException at params.length, and an
        // empty one gives an empty parameter array.
        this (errorCode, Arrays.copyOf(params, params.length, Object[].class));
    }
}
