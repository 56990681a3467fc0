/*
 * Registers the "greater than or equal to deadline" condition as a Spring component. It gives
 * BaseAgeRelatedToDeadline its code, translatable label and sort order, and decides a match from
 * the sign of the first comparison result.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.stereotype.Component;

@Component
public class AgeIsGreaterThanOrEqualDeadline extends BaseAgeRelatedToDeadline {

	private static final String RULE_OPERATION_CODE = "ageIsGreaterThanOrEqualDeadline";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "greater than or equal to deadline";

	public AgeIsGreaterThanOrEqualDeadline(){
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
		// Shares its order value with AgeOfTicketIsGreaterThanOrEqual.
		setOrder(RuleOperationOrder.AGE_OF_TICKET_IS_GREATER_THAN_OR_EQUAL);
	}

	@Override
	protected boolean checkOperationResult(int compareResult, int compareResultPrecised) {
		NopUtils.unused(compareResultPrecised);
		// Zero or positive matches: 0 or 3 give true, -1 gives false.
		return compareResult >= 0;
	}
}
