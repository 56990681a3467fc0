/*
 * Registers the "less than deadline" condition as a Spring component. It gives
 * BaseAgeRelatedToDeadline its code, translatable label and sort order, and decides a match from
 * the sign of the precised comparison result.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.stereotype.Component;

@Component
public class AgeIsLessThanDeadline extends BaseAgeRelatedToDeadline {

	private static final String RULE_OPERATION_CODE = "ageIsLessThanDeadline";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "less than deadline";

	public AgeIsLessThanDeadline(){
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
		// Shares its order value with AgeOfTicketIsLessThan.
		setOrder(RuleOperationOrder.AGE_OF_TICKET_IS_LESS_THAN);
	}

	@Override
	protected boolean checkOperationResult(int compareResult, int compareResultPrecised) {
		NopUtils.unused(compareResult);
		// Only a negative value matches, so 0 gives false while -2 gives true.
		return compareResultPrecised < 0;
	}
}
