/*
 * Supplies a fixed string as a rule operation argument, and any passed value, null included, is
 * accepted and ignored. As an autosubstituted argument it uses no slot in the caller's value array
 * when BaseRuleCondition builds Drools text.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.AutosubstitutedRuleOperationArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * Drools string-constant argument. The constant value is substituted
 * automatically, regardless of the passed argument value.
 */
public class StringConstantArgument extends BaseRuleOperationArgument
	implements AutosubstitutedRuleOperationArgument {

	private static final String OPERATION_ARGUMENT_CODE = "stringConstant";

	private final String _constantValue;

	/**
	 * Creates string-constant argument.
	 */
	public StringConstantArgument(String constantValue) {
		_constantValue = constantValue;
	}

	@Override
	public boolean isAcceptableValue(Object argumentValue) {
		NopUtils.unused(argumentValue);
		return true;
	}

	@Override
	public String getCode() {
		return OPERATION_ARGUMENT_CODE;
	}

	@Override
	public String createDroolsString(Object argumentValue) {
		NopUtils.unused(argumentValue);
		// The constant goes into the Drools text as stored, with no quoting or escaping, unlike
		// TextArgument.
		return _constantValue;
	}

}
