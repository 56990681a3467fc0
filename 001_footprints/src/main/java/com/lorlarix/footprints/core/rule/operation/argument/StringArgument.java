/*
 * Describes an argument for string values, rendered as a new String(...) expression. The text is
 * escaped so it stays a single literal inside the generated Drools rule, and null is accepted and
 * renders as null.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import java.util.regex.Matcher;

import org.apache.commons.text.StringEscapeUtils;

public class StringArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "string";

    /**
     * The escaped text goes between the quotes, and the constructor call wraps the literal.
     */
    private static final String DROOLS_TEMPLATE = "new String(\"%1$s\")";

    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected String, but got: %1$s.";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    public StringArgument() {
        super();
    }

    public StringArgument(String name) {
        super(name);
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {

        if (argumentValue == null) {
            return true;
        }

        return argumentValue instanceof String;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!this.isAcceptableValue(argumentValue)) {
            // Only a non-null value that is not a String gets here, so the message names its
            // class, e.g. Integer.
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        }
        if (argumentValue == null) {
            return null;
        }

        //Escape quotes and line breaks so they can be embedded in the drools string.
        String escapedvalue = StringEscapeUtils.escapeJava((String) argumentValue);
        //Escape ':', ')' and '(' as unicode sequences.
        escapedvalue = escapedvalue.replaceAll(":", Matcher.quoteReplacement("\\u003A"));
        escapedvalue = escapedvalue.replaceAll("\\)", Matcher.quoteReplacement("\\u0029"));
        escapedvalue = escapedvalue.replaceAll("\\(", Matcher.quoteReplacement("\\u0028"));

        return String.format(DROOLS_TEMPLATE, escapedvalue);
    }
}
