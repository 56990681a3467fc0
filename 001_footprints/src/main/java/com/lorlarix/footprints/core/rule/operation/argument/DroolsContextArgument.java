package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * This is a mirror of the Drools default context variable.
 * It's a non-standard OperationArgument because it's automatically substituted for the value {@code kcontext} in Drools ruleDefinition.
 */
public class DroolsContextArgument extends BaseRuleOperationArgument implements AutosubstitutedRuleOperationArgument {

    /**
     * Any value, including null, is accepted because createDroolsString never reads it.
     */
    private static final String OPERATION_ARGUMENT_CODE = "droolsContext";

    private static final String DROOLS_TEMPLATE = "kcontext";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    /**
     * {@inheritDoc}
     * @param value All values are considered acceptable.
     */
    @Override
    public boolean isAcceptableValue(Object value) {
        NopUtils.unused(value);
        return true;
    }

    /**
     * Ignores the value and always emits kcontext, so the generated rule refers to the Drools
     * context variable rather than to a literal.
     */
    @Override
    public String createDroolsString(Object argumentValue) {
        NopUtils.unused(argumentValue);
        return DROOLS_TEMPLATE;
    }
}
