/*
 * Variant of SetFieldValue, registered under its own code, that skips the write when the rule's
 * temporary data marks the target field as hidden and otherwise runs the parent action unchanged.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;

import org.springframework.stereotype.Component;

@Component
public class SetFieldValueIfVisibleOnForm extends SetFieldValue {

	private static final String RULE_OPERATION_VISIBLE_CODE = "setFieldValueVisibleOnForm";
	private static final String RULE_OPERATION_NAME = "Set field value visible on form (internal)";
	
	public SetFieldValueIfVisibleOnForm() {
		super(RULE_OPERATION_VISIBLE_CODE, RULE_OPERATION_NAME);
		// Set here because the constructor it calls does not set the order.
		setOrder(RuleOperationOrder.SET_FIELD_VALUE);
	}

	@Override
	public void run(AggregateDynamicItemRuleContext context, Object[] argumentsValues) {
		// The marker key is the field's internal name plus _IsHidden, for example f_12_IsHidden;
		// any non-null entry skips the action.
		if (context.getRuleTemporaryData().get((String) argumentsValues[FIELD_INDEX] + "_IsHidden") != null){
			return;
		}
		super.run(context, argumentsValues);
	}

	public boolean isVisibleOnUi() {
		return false;
	}

}
