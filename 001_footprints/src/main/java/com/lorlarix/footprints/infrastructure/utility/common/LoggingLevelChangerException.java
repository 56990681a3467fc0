/*
 * Gives the logging-level changer its own exception type; each constructor only passes its
 * arguments to the matching ApplicationException constructor, combining an error code with
 * optional message values and an optional cause.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

/**
 * This exception <code>LoggingLevelChangerException</code> wraps all exceptions that is able to occur in <code>LoggingLevelChanger</code>.
 */
public class LoggingLevelChangerException extends ApplicationException
{
    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = -6587734288078949494L;

    /**
     * {@inheritDoc}
     */
    protected LoggingLevelChangerException()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public LoggingLevelChangerException(ApplicationException exception)
    {
        super(exception);
    }

    /**
     * {@inheritDoc}
     */
    public LoggingLevelChangerException(ErrorCode errorCode)
    {
        super(errorCode);
    }

    /**
     * {@inheritDoc}
     */
    public LoggingLevelChangerException(ErrorCode errorCode, Object[] values)
    {
        // The values array goes to the superclass unchanged, e.g. the rejected package filter sent
        // with NOT_VALID_PACKAGE_FILTER, whose message has a {0} slot.
        super(errorCode, values);
    }

    /**
     * {@inheritDoc}
     */
    public LoggingLevelChangerException(ErrorCode errorCode, Throwable throwable)
    {
        // Keeps the original failure as the cause, e.g. a load error wrapped under
        // EXCEPTION_ON_LOAD.
        super(errorCode, throwable);
    }

    /**
     * {@inheritDoc}
     */
    public LoggingLevelChangerException(ErrorCode errorCode, Object[] values, Throwable throwable)
    {
        super(errorCode, values, throwable);
    }
}
