package com.lorlarix.footprints.core.rule.operation.argument;

/**
 * <p>Represents the name of a field which will be gathered and extracted from the fact that
 * trigged the rule.</p>
 */
public class FieldArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "FIELD";

    private static final String DROOLS_TEMPLATE = "%1$s";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    /**
     * Only strings are accepted. Null is rejected, so createDroolsString throws
     * IllegalArgumentException for it.
     */
    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        return argumentValue instanceof String;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!this.isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException();
        }

        // The field name is inserted as it is, without quotes or escaping.
        return String.format(DROOLS_TEMPLATE, argumentValue);
    }
}
