/*
 * Converts a string rule argument into a quoted, Java-escaped Drools string literal, and null
 * passes through as null.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Strings edit argument for rules.
 */
public class TextArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "text";
    private static final String DROOLS_TEMPLATE = "\"%1$s\"";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected String, but got: %1$s.";

    /**
     * Creates a new text argument object.
     */
    public TextArgument() {
        super();
    }

    /**
     * Creates a new text argument object with specified name.
     *
     * @param name Argument name.
     */
    public TextArgument(String name) {
        super(name);
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
    	// Null counts as acceptable, so createDroolsString handles it separately below.
    	if (argumentValue == null){
    		return true;
    	}
        return (argumentValue instanceof String);
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        // Only non-null values that are not Strings fail this check, so getClass() below is never
        // called on null.
        if (!isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE,
                argumentValue.getClass().getSimpleName()));
        }

        // Null yields no literal, and StringBuilder.append in BaseRuleCondition then writes the
        // bare text null.
        if (argumentValue == null){
        	return null;
        }

        // Example: say "hi" escapes to say \"hi\" and is then wrapped in quotes, so embedded
        // quotes and newlines cannot end the literal early.
        String escapedvalue = StringEscapeUtils.escapeJava((String) argumentValue);
        return String.format(DROOLS_TEMPLATE, escapedvalue);
    }

}
