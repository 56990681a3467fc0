/*
 * Exception type for errors in the system-time services, carrying an ErrorCode with optional
 * message parameters and cause. Every constructor hands its arguments straight to the matching
 * ApplicationException constructor and adds no state of its own.
 */
package com.lorlarix.footprints.core.systemtime;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * This is the java representation of SystemTime Service errors for Core Business Services;
 * 
 */
public class SystemTimeServiceException extends ApplicationException
{
    private static final long serialVersionUID = 8310552562421289159L;

    /**
     * Protected, so only subclasses and same-package code can build one without an error code.
     */
    protected SystemTimeServiceException()
    {
        
    }
    
    /**
     * Wraps another ApplicationException; what is taken over from it is decided by
     * ApplicationException.
     */
    public SystemTimeServiceException(ApplicationException ex)
    {
        super(ex);
    }

    public SystemTimeServiceException(ErrorCode errorCode)
    {
        super(errorCode);
    }

    public SystemTimeServiceException(ErrorCode errorCode, Object[] params)
    {
        super(errorCode,params);
    }

    public SystemTimeServiceException(ErrorCode errorCode, Throwable cause)
    {
        super(errorCode,cause);
    }

    public SystemTimeServiceException(ErrorCode errorCode, Object[] params, Throwable cause)
    {
        super(errorCode,params,cause);
    }
    
}
