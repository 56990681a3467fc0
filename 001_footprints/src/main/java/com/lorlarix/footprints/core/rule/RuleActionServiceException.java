/*
 * Signals rule action failures as an ApplicationException subtype. Each constructor hands its
 * arguments unchanged to the matching superclass constructor, so callers choose an ErrorCode,
 * optionally adding message parameters, a cause, or both.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class RuleActionServiceException extends ApplicationException
{
    private static final long serialVersionUID = 8846989931833160462L;

    /**
     * Protected so that only subclasses can build an exception without an error code.
     */
    protected RuleActionServiceException()
    {
        super();
    }

    public RuleActionServiceException(ApplicationException applicationException)
    {
        super(applicationException);
    }

    public RuleActionServiceException(ErrorCode errorCode)
    {
        super(errorCode);
    }

    public RuleActionServiceException(ErrorCode errorCode, Object[] parameters)
    {
        super(errorCode, parameters);
    }

    public RuleActionServiceException(ErrorCode errorCode, Throwable throwable)
    {
        super(errorCode, throwable);
    }

    public RuleActionServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable)
    {
        super(errorCode, parameters, throwable);
    }
}
