/*
 * Describes an argument that accepts either an integral or a BigDecimal value. It does this by
 * handing an IntegerArgument and a BigDecimalArgument, plus a shared wrong-type message, to
 * CompositeArgument.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;

public class NumberArgument extends CompositeArgument {

    private static final String OPERATION_ARGUMENT_CODE = "NUMBER";

    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected Long|Integer|Short|Byte|BigDecimal, but got: %1$s.";

    public NumberArgument() {
        // Delegates with a null name.
        this(null);
    }

    public NumberArgument(String name) {
        super(name, new RuleOperationArgument[] { new IntegerArgument(), new BigDecimalArgument() },
                ERROR_WRONG_VALUE_TYPE);
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }
}
