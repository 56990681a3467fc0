package com.lorlarix.footprints.core.rule.operation.argument;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Represents {@link String} value argument bound to a custom view.
 */
public class CustomViewArgument extends BaseRuleOperationArgument{
    public static final String VIEW_NAME_PROPERTY = "viewName";
    private static final String OPERATION_ARGUMENT_CODE = "customView";
    private static final String DROOLS_TEMPLATE = "\"%1$s\"";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected String, but got: %1$s.";
    /**
     * Decides both whether null is accepted and whether it renders as the text null.
     */
    private boolean _isNullable;

    /**
     * @param viewName  - id of selected view for procedure
     * @param inline - will view be populated inline when enumerating records.
     * @param isNullable - is argument nullable.
     */
    public CustomViewArgument(String viewName, boolean inline, boolean isNullable) {
        // Records viewName, inline and isNullable as argument properties; inline and isNullable
        // are stored as the strings "true" or "false".
        _isNullable = isNullable;
        prepareArgumentProperties(viewName, inline,isNullable);
    }

    /**
     * @param name - localization string identifier.
     * @param viewName - id of selected view for procedure
     * @param inline - will view be populated inline when enumerating records.
     * @param isNullable - is argument nullable.
     */
    public CustomViewArgument(String name, String viewName, boolean inline, boolean isNullable) {
        super(name);
        _isNullable = isNullable;
        prepareArgumentProperties(viewName, inline,isNullable);
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    /**
     * Null passes only when nullable; everything else must be a String.
     */
    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        if (_isNullable && argumentValue == null) {
            return true;
        }
        return argumentValue instanceof String;
    }

    /**
     * Here a nullable null renders as the literal text null, not a Java null. Strings are escaped
     * and quoted, so a\b becomes "a\\b". A non-nullable null throws before the type check.
     */
    @Override
    public String createDroolsString(Object argumentValue) {
        if (argumentValue == null && !_isNullable) {
            throw new IllegalArgumentException("StringArgument value is null.");
        } else if (!isAcceptableValue(argumentValue)) {
            String message;
            if (argumentValue != null) {
                message = String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName());
            } else {
                message = String.format(ERROR_WRONG_VALUE_TYPE, "null");
            }
            throw new IllegalArgumentException(message);
        } else if (argumentValue == null) {
            return "null";
        } else {
            String escapedvalue = StringEscapeUtils.escapeJava((String) argumentValue);
            return String.format(DROOLS_TEMPLATE, escapedvalue);
        }
    }

    /**
     * viewName is stored under VIEW_NAME_PROPERTY. getArgumentProperties calls toString on every
     * value, so viewName must be non-null.
     */
    private void prepareArgumentProperties(String viewName, boolean inline, boolean isNullable) {
        getArgumentPropertiesPrivate().put(VIEW_NAME_PROPERTY, viewName);
        getArgumentPropertiesPrivate().put("inline", Boolean.toString(inline));
        getArgumentPropertiesPrivate().put("isNullable", Boolean.toString(isNullable));
    }

}
