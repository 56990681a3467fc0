/*
 * Exception type for the phone home service; PhoneHomeService names this class in its
 * DefaultServiceException annotation. Every constructor passes its arguments straight to
 * ApplicationException, which holds the error code, parameters and cause.
 */
package com.lorlarix.footprints.core.phonehome;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Exception specific for Phone Home Service Action.
 */
@SuppressWarnings("squid:S2166")
public class PhoneHomeServiceException extends ApplicationException
{
    private static final long serialVersionUID = 91505327977118665L;

    /**
     * Protected, so only subclasses and this package can create one without an error code.
     */
    protected PhoneHomeServiceException()
    {
        super();
    }

    /**
     * Wraps another application exception rather than taking an error code of its own.
     */
    public PhoneHomeServiceException(ApplicationException e)
    {
        super(e);
    }

    public PhoneHomeServiceException(ErrorCode errorCode)
    {
        super(errorCode);
    }

    public PhoneHomeServiceException(ErrorCode code, Object[] params)
    {
        super(code, params);
    }

    public PhoneHomeServiceException(ErrorCode code, Throwable cause)
    {
        super(code, cause);
    }

    public PhoneHomeServiceException(ErrorCode code, Object[] params, Throwable cause)
    {
        super(code, params, cause);
    }
}
