/*
 * A BigDecimal argument with code "BIG_DECIMAL". It accepts null, any BigDecimal, or any value
 * whose toString parses as a BigDecimal. It renders the value's text followed by the Drools
 * BigDecimal suffix B.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import java.math.BigDecimal;

/**
 * Represents {@link BigDecimal} value argument.
 */
public class BigDecimalArgument extends BaseRuleOperationArgument {
    private static final String OPERATION_ARGUMENT_CODE = "BIG_DECIMAL";
    private static final String DROOLS_TEMPLATE = "%1$sB";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected BigDecimal, but got: %1$s.";

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        if (argumentValue == null) {
            // Null is always acceptable, and createDroolsString turns it into a Java null.
            return true;
        } else {
            boolean isAcceptable = argumentValue instanceof BigDecimal;
            if (!isAcceptable) {
                // Accepts parseable values of other types: the String "3.5" and the Integer 7
                // pass, but "abc" throws NumberFormatException and is rejected.
                try {
                    new BigDecimal(argumentValue.toString());
                    isAcceptable = true;
                } catch (NumberFormatException ex) {
                    // Not parseable as a number, so not acceptable.
                }
            }
            return isAcceptable;
        }
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        // The type check comes first, which is safe for null because null always passes it. The
        // null case is then handled on the next line.
        if (!isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        }
        if (argumentValue == null) {
            return null;
        }
        // Formats the original value, not a converted BigDecimal, so both 3.5 and "3.5" render as
        // 3.5B.
        return String.format(DROOLS_TEMPLATE, argumentValue);
    }
}
