package com.lorlarix.footprints.core.rule.operation.argument;

/**
 * <p>Represents the value of a field which will be gathered and extracted from the fact that
 * trigged the rule.</p>
 */
public class FieldValueArgument extends AllArgument {

    /**
     * Only the code differs. Acceptance and Drools output come from AllArgument.
     */
    private static final String OPERATION_ARGUMENT_CODE = "FIELDVALUE";

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }
}
