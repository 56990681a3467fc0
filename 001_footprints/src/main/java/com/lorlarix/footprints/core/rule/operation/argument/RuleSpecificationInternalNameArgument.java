/*
 * Describes an auto-substituted argument that accepts any value and renders a Drools expression
 * reading the SpecificationInternalName entry from the metadata of the firing rule. The result
 * therefore comes from the rule at run time, not from the argument value.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class RuleSpecificationInternalNameArgument extends BaseRuleOperationArgument implements AutosubstitutedRuleOperationArgument {

    private static final String OPERATION_ARGUMENT_CODE = "ruleSpecificationInternalNameArgument";


    private static final String DROOLS_TEMPLATE = "drools.getRule().getMetaData().get(\"SpecificationInternalName\")";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    /**
     * {@inheritDoc}
     * @param value All values are considered acceptable.
     */
    @Override
    public boolean isAcceptableValue(Object value) {
        NopUtils.unused(value);
        return true;
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        NopUtils.unused(argumentValue);
        // Returned as is. No value passed in, null included, changes it.
        return DROOLS_TEMPLATE;
    }
}
