/*
 * A string argument with code "assignmentfield". It accepts only String values, plus null when
 * built as nullable, and renders a value as a Drools String constructor call with Java escaping.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Represents {@link String} value argument.
 * It is nullable since values of Users can be null.
 */
public class AssignUserArgument extends BaseRuleOperationArgument {
    private static final String OPERATION_ARGUMENT_CODE = "assignmentfield";
    private static final String DROOLS_TEMPLATE = "new String(\"%1$s\")";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected String, but got: %1$s.";

    /**
     * Set only by the boolean constructor. The no-arg and name constructors leave it false, so
     * those instances reject null.
     */
    private boolean _isNullable;

    public AssignUserArgument() {
        // do nothing
    }

    /**
     * @param isNullable - is argument nullable.
     */
    public AssignUserArgument(boolean isNullable) {
        _isNullable = isNullable;
    }

    /**
     * @param name - localization string identifier.
     */
    public AssignUserArgument(String name) {
        super(name);
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        // A null value is accepted only in nullable mode; any non-null value must be a String.
        if (argumentValue == null && _isNullable) {
            return true;
        } else if (argumentValue == null) {
            return false;
        } else {
            return argumentValue instanceof String;
        }
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        // In nullable mode a null value yields a Java null rather than the text "null".
        if (argumentValue == null && _isNullable) {
            return null;
        } else if (argumentValue == null) {
            throw new IllegalArgumentException("StringArgument value is null.");
        } else if (!isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        } else {
            // Escaping keeps quotes and backslashes from ending the literal early. The value a"b
            // becomes new String("a\"b").
            String escapedvalue = StringEscapeUtils.escapeJava((String) argumentValue);
            return String.format(DROOLS_TEMPLATE, escapedvalue);
        }
    }
}
