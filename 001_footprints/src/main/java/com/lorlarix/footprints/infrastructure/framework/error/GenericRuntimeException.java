package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * Unchecked exception for failures that have no error code of their own.
 */
public class GenericRuntimeException
    extends RuntimeException
{
    private static final long serialVersionUID = 4409215360718543061L;

    public GenericRuntimeException(String message)
    {
        super(message);
    }

    public GenericRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public GenericRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
