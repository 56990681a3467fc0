/*
 * Unchecked wrapper that ExecutionTraceAspect throws in place of whatever the traced method
 * raised. All constructors are package-private, so only code in this package can create one.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * Represents an exception thrown by the ExecutionTraceAspect.
 *
 *
 */
public final class ExecutionTraceAspectException extends RuntimeException
{
    private static final long serialVersionUID = -5789030748083125991L;

    ExecutionTraceAspectException()
    {
        super();
    }

    ExecutionTraceAspectException(String message)
    {
        super(message);
    }

    ExecutionTraceAspectException(Throwable cause)
    {
        super(cause);
    }

    ExecutionTraceAspectException(String message,
                                  Throwable cause)
    {
        super(message, cause);
    }
}
