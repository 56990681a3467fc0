/*
 * Exception type for failures inside the error framework itself. Each public constructor forwards
 * its error code, message parameters, cause or wrapped application exception unchanged to the
 * ApplicationException constructor of the same shape.
 */
package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * This is the implementataion of Application Exception for the Error Framework package.
 * 
 * 
 */
public class ErrorFrameworkException
    extends ApplicationException
{
    private static final long serialVersionUID = -6623186095466695359L;

    /**
     * Only subclasses and same-package code can build one with no arguments, and no error code is
     * passed to the parent here.
     */
    protected ErrorFrameworkException()
    {

    }

    public ErrorFrameworkException(ApplicationException applicationException)
    {
        super(applicationException);
    }

    public ErrorFrameworkException(ErrorCode errorCode)
    {
        super(errorCode);

    }

    public ErrorFrameworkException(ErrorCode errorCode, Object[] parameters)
    {
        super(errorCode, parameters);
    }

    public ErrorFrameworkException(ErrorCode errorCode, Throwable throwable)
    {

        super(errorCode, throwable);
    }

    public ErrorFrameworkException(ErrorCode errorCode, Object[] parameters, Throwable throwable)
    {
        super(errorCode, parameters, throwable);
    }

}
