/*
 * A date-time argument with code "DATETIME". It accepts null or a Joda DateTime and renders a
 * value as a Drools expression that rebuilds the instant from epoch milliseconds in UTC.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import org.joda.time.DateTime;

/**
 * Represents {@link DateTime} value argument.
 */
public class DateArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "DATETIME";
    private static final String DROOLS_TEMPLATE = "new DateTime(%1$s, DateTimeZone.UTC)";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected DateTime, but got: %1$s.";

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        if (argumentValue == null) {
            // Null passes the check and is turned into a Java null by createDroolsString.
            return true;
        } else {
            return argumentValue instanceof DateTime;
        }
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        } else if (argumentValue == null) {
            return null;
        } else {
            // Keeps only the instant, not the original zone: a DateTime 1000 ms after the epoch
            // renders as new DateTime(1000, DateTimeZone.UTC).
            return String.format(DROOLS_TEMPLATE, ((DateTime) argumentValue).getMillis());
        }
    }
}
