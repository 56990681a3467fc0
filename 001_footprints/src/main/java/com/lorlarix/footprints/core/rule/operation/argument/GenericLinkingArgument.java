/*
 * Declares an argument type identified only by its code. Checking or rendering a value throws
 * UnsupportedOperationException, so only getCode gives a result.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class GenericLinkingArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "GENERIC_LINKING";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        NopUtils.unused(argumentValue);
        // Every call throws, including one with a null value.
        throw new UnsupportedOperationException();
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        NopUtils.unused(argumentValue);
        throw new UnsupportedOperationException();
    }
}
