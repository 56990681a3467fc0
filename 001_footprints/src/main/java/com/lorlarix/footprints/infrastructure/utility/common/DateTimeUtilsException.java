package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Infrastructure exception class for DateTimeUtils component.
 */
public class DateTimeUtilsException extends ApplicationException
{
    /**
     * Serialized.
     */
    private static final long serialVersionUID = 4337267647556935044L;

    /**
     * Default Constructor.
     */
    protected DateTimeUtilsException()
    {
        // Protected, so only subclasses can create an exception without an error code.
        super();
    }

    /**
     * Default Constructor.
     * @param applicationException as existing UDF exception
     */
    public DateTimeUtilsException(ApplicationException applicationException)
    {
        super(applicationException);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     */
    public DateTimeUtilsException(ErrorCode errorCode)
    {
        super(errorCode);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     * @param parameters as exception message replacement values
     */
    public DateTimeUtilsException(ErrorCode errorCode, Object... parameters)
    {
        // The parameters fill the {0}, {1} placeholders of the error code's default message, e.g.
        // the zone id for INVALID_TIMEZONE_ID.
        super(errorCode,parameters);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     * @param throwable as throwable cause for this exception.
     */
    public DateTimeUtilsException(ErrorCode errorCode, Throwable throwable)
    {
        // The throwable is kept as the cause, so the underlying failure stays visible next to the
        // error code.
        super(errorCode, throwable);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     * @param parameters as exception message replacement values
     * @param throwable as throwable cause for this exception.
     */
    public DateTimeUtilsException(ErrorCode errorCode, Object[] parameters, Throwable throwable)
    {
        super(errorCode,parameters,throwable);
    }
}
