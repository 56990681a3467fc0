package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * Infrastructure exception class for EncryptionUtils component.
 */
public final class EncryptionUtilsException
    extends ApplicationException
{
    /**
     * Serialized.
     */
    private static final long serialVersionUID = -1485790604159640070L;

    /**
     * Default Constructor.
     */
    protected EncryptionUtilsException()
    {
        // Protected, so an instance without an error code can only be made from within the
        // package.
        super();
    }

    /**
     * Default Constructor.
     * @param applicationException as existing UDF exception
     */
    public EncryptionUtilsException(
        ApplicationException applicationException)
    {
        super(applicationException);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     */
    public EncryptionUtilsException(
        ErrorCode errorCode)
    {
        super(errorCode);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     * @param parameters as exception message replacement values
     */
    public EncryptionUtilsException(
        ErrorCode errorCode, Object[] parameters)
    {
        // The parameters fill the message placeholders in order, e.g. key length then algorithm
        // for KEY_LENGTH_NOT_SUPPORTED.
        super(errorCode,parameters);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     * @param throwable as throwable cause for this exception.
     */
    public EncryptionUtilsException(
        ErrorCode errorCode, Throwable throwable)
    {
        // The throwable is kept as the cause, e.g. the underlying exception that NO_SUCH_ALGORITHM
        // or INVALID_KEY reports.
        super(errorCode, throwable);
    }

    /**
     * Default Constructor.
     * @param errorCode as ErrorCode
     * @param parameters as exception message replacement values
     * @param throwable as throwable cause for this exception.
     */
    public EncryptionUtilsException(
        ErrorCode errorCode, Object[] parameters, Throwable throwable)
    {
        super(errorCode,parameters,throwable);
    }
}
