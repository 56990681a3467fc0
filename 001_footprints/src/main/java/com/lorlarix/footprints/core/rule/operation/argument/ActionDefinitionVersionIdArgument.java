/*
 * An integer rule argument whose code is "actionDefinitionVersionId". It inherits value checking
 * and Drools rendering from IntegerArgument and is marked with the autosubstituted-argument
 * interface.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;

/**
 * Represents current action id.
 */
public class ActionDefinitionVersionIdArgument extends IntegerArgument implements AutosubstitutedRuleOperationArgument {
    private static final String OPERATION_ARGUMENT_CODE = "actionDefinitionVersionId";

	@Override
	public String getCode() {
		return OPERATION_ARGUMENT_CODE;
	}
}
