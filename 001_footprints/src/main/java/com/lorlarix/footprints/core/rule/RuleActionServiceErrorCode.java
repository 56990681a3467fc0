/*
 * Defines the fixed set of rule action error codes, each a static instance tagged with an
 * ErrorCodeValue annotation that carries its code string and default message.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class RuleActionServiceErrorCode extends ErrorCode
{
    private static final long serialVersionUID = 3957651091828481234L;
    @ErrorCodeValue(code = "Core.RuleAction.001", defaultMessage = "Unexpected rule action error")
    public static final RuleActionServiceErrorCode UNEXPECTED_ACTION_ERROR = new RuleActionServiceErrorCode();
    /**
     * The {0} placeholder in the default message expects one message parameter to be supplied
     * along with this code.
     */
    @ErrorCodeValue(code = "Core.RuleAction.002", defaultMessage = "Rule action error: {0}")
    public static final RuleActionServiceErrorCode ACTION_ERROR = new RuleActionServiceErrorCode();
    @ErrorCodeValue(code = "Core.RuleAction.003", defaultMessage = "Unsupported character encoding.")
    public static final RuleActionServiceErrorCode UNSUPPORTED_ENCODING = new RuleActionServiceErrorCode();

    /**
     * The private constructor keeps other code from creating further codes outside this class.
     */
    private RuleActionServiceErrorCode()
    {
        super();
    }
}
