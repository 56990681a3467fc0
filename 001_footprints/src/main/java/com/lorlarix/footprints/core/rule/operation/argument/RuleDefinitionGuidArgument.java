/*
 * Describes an auto-substituted argument that accepts any value and renders the fixed token
 * %%RuleDefinitionGuid%% into the Drools rule. The value passed in never affects the output.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class RuleDefinitionGuidArgument extends BaseRuleOperationArgument implements AutosubstitutedRuleOperationArgument {
    private static final String OPERATION_ARGUMENT_CODE = "ruleDefinitionGuidArgument";

    private static final String DROOLS_TEMPLATE = "%%RuleDefinitionGuid%%";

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
        // The doubled percent signs stay literal text here because the constant is returned
        // directly, not passed through String.format.
        return DROOLS_TEMPLATE;
    }
}
