/*
 * An autosubstituted argument that stands for the delayed actions holder. It accepts every value
 * and always renders as the fixed identifier delayedActionsHolder, whatever value it is given.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * Represents the delayed actions holder reference.
 */
public class DelayedActionsHolderArgument extends BaseRuleOperationArgument implements
        AutosubstitutedRuleOperationArgument {
    private static final String OPERATION_ARGUMENT_CODE = "delayedActionsHolderArgument";
    private static final String DROOLS_TEMPLATE = "delayedActionsHolder";

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object value) {
        // Every value, null included, is acceptable because the value is never used.
        NopUtils.unused(value);
        return true;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        NopUtils.unused(argumentValue);
        // The bare identifier refers to a name in the generated rule rather than a literal.
        return DROOLS_TEMPLATE;
    }
}
