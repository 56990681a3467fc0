/*
 * Describes an argument that holds a field name as a string and renders it as a Java string
 * literal for a Drools rule. A flag set at construction decides whether null is allowed, and an
 * allowed null renders as the bare word null.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import org.apache.commons.text.StringEscapeUtils;

/**
 * <p>Represents the name of a field which will be gathered and extracted from the fact that
 * trigged the rule.</p>
 */
public class FieldNameArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "FIELD";
    private static final String DROOLS_TEMPLATE = "\"%1$s\"";

    /**
     * Stays false with the no-argument constructor, so null is rejected there.
     */
    private boolean _isNullable;

    public FieldNameArgument() {
        super();
    }

    public FieldNameArgument(String name) {
        super(name);
        _isNullable = false;
    }

    public FieldNameArgument(String name, boolean isNullable) {
        super(name);
        _isNullable = isNullable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {

        if (_isNullable && argumentValue == null) {
            return true;
        }

        return argumentValue instanceof String;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!this.isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException();
        }

        if (argumentValue != null) {
            // escapeJava turns quotes and backslashes into escape sequences so the name cannot end
            // the literal early; for example, a"b becomes "a\"b".
            return String.format("\"%1$s\"", StringEscapeUtils.escapeJava((String) argumentValue));
        }
        return "null";
    }
}
