/*
 * Describes an argument for whole numbers. A value is accepted if it is null, a boxed Long,
 * Integer, Short or Byte, or any object whose toString parses as a long, and it is written
 * unchanged into the Drools rule.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class IntegerArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "integer";

    private static final String DROOLS_TEMPLATE = "%1$s";

    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected Long|Integer|Short|Byte|BigDecimal, but got: %1$s.";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    public IntegerArgument() {
        super();
    }

    public IntegerArgument(String name) {
        super(name);
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {

        if (argumentValue == null) {
            return true;
        }

        // Boxed integral types pass without parsing. Other objects go through the parse fallback
        // below, so the string "42" passes, but "4.2" and text beyond the long range do not.
        boolean isAcceptable = argumentValue instanceof Long ||
                argumentValue instanceof Integer ||
                argumentValue instanceof Short ||
                argumentValue instanceof Byte;

        if (!isAcceptable) {
            try {
                Long.parseLong(argumentValue.toString());
                isAcceptable = true;
            } catch (NumberFormatException ex) {
                NopUtils.unused(ex);
                //Not Acceptable.
            }
        }

        return isAcceptable;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!this.isAcceptableValue(argumentValue)) {
            // Null never reaches this line because null is accepted, so the message can name the
            // value's class.
            throw new IllegalArgumentException(String.format(ERROR_WRONG_VALUE_TYPE, argumentValue.getClass().getSimpleName()));
        }

        if (argumentValue == null) {
            return null;
        }

        // Inserts toString of the value as is, so both 42 and "42" yield 42.
        return String.format(DROOLS_TEMPLATE, argumentValue);
    }
}
