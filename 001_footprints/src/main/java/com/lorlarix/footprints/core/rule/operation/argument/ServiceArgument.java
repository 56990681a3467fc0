/*
 * Describes an argument naming a service entry by a numeric id. The data source given at
 * construction is stored under the store key of the argument properties, and a value is rendered
 * as its int form.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * Service entry
 */
public class ServiceArgument extends BaseRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "SERVICE";

    private static final String DROOLS_TEMPLATE = "%1$s";

    private static final String STORE = "store";

    public ServiceArgument(String dataSource) {
        // Delegates with a null name.
        this(null, dataSource);
    }

    public ServiceArgument(String name, String dataSource) {
        super(name);

        getArgumentPropertiesPrivate().put(STORE, dataSource);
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
        NopUtils.unused(argumentValue);
        return true;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        if (!this.isAcceptableValue(argumentValue)) {
            throw new IllegalArgumentException();
        }

        // Null or blank text renders as null.
        if (argumentValue == null || argumentValue.toString().trim().length() == 0) {
            return null;
        }

        // Every value passes the check, but text that is not an int throws NumberFormatException
        // here, e.g. "3.5", "12a" or " 12" with its untrimmed space. "007" renders as 7.
        return String.format(DROOLS_TEMPLATE, Integer.valueOf(argumentValue.toString()));
    }
}
