/*
 * Describes an argument for Joda LocalDate values. Null or a LocalDate is accepted, and an
 * accepted date is rendered as a Drools expression that rebuilds the date in UTC from an
 * epoch-millisecond count.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import org.joda.time.LocalDate;

public class LocalDateArgument extends BaseRuleOperationArgument {
    private static final String OPERATION_ARGUMENT_CODE = "DATE";

    private static final String DROOLS_TEMPLATE = "new LocalDate(%1$s, DateTimeZone.UTC)";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected LocalDate, but got: %1$s.";

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        if (argumentValue == null) {
            return true;
        }

        return argumentValue instanceof LocalDate;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!this.isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        }

        if (argumentValue == null) {
            return null;
        }

        // The date becomes a DateTime through DateTimeZoneUtils and its millis fill the template,
        // giving text of the form new LocalDate(millis, DateTimeZone.UTC).
        return String.format(DROOLS_TEMPLATE, DateTimeZoneUtils.convertLocalDateToDateTime((LocalDate) argumentValue).getMillis());

    }
}
