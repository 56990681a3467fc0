/*
 * A checkbox argument with code "checkbox". It accepts null, any String or any Boolean, and
 * renders a non-null value as a quoted Drools string literal.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Represents a checkbox value argument given as {@link String} or {@link Boolean}.
 * It is nullable.
 */
public class BooleanArgument extends BaseRuleOperationArgument{

    private static final String OPERATION_ARGUMENT_CODE = "checkbox";
    private static final String DROOLS_TEMPLATE = "\"%1$s\"";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected String or Boolean, but got: %1$s.";

    public BooleanArgument() {
        // do nothing
    }

    /**
     * @param name - localization string identifier.
     */
    public BooleanArgument(String name) {
        super(name);
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        if (argumentValue == null) {
            // Any String is accepted, not only "true" or "false"; the text is passed through after
            // escaping.
            return true;
        } else {
            return (argumentValue instanceof String || argumentValue instanceof Boolean);
        }
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        } else if (argumentValue == null) {
            return null;
        } else {
            String escapedvalue;
            // A String is Java-escaped before quoting, so an embedded quote cannot close the
            // literal.
            if (argumentValue instanceof String ) {
                escapedvalue = StringEscapeUtils.escapeJava((String) argumentValue);
            } else {
                // A Boolean becomes "true" or "false", so Boolean.TRUE renders as "true" including
                // the quotes.
                escapedvalue = BooleanUtils.toStringTrueFalse((Boolean) argumentValue);
            }
            return String.format(DROOLS_TEMPLATE, escapedvalue);
        }
    }
}
