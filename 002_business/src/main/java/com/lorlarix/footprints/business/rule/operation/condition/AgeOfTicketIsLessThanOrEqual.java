/*
 * Registers the "less than or equal to" ticket-age condition as a Spring component. It gives
 * BaseAgeOfTicket its code, translatable label and sort order, and matches on a non-positive
 * calendar-day value.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.stereotype.Component;

@Component
public class AgeOfTicketIsLessThanOrEqual extends BaseAgeOfTicket {

	/**
	 * Code that keys both the operation and its label translation.
	 */
	private static final String RULE_OPERATION_CODE = "ageOfTicketIsLessThanOrEqual";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "less than or equal to";

	public AgeOfTicketIsLessThanOrEqual() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
		setOrder(RuleOperationOrder.AGE_OF_TICKET_IS_LESS_THAN_OR_EQUAL);
	}

	@Override
	protected boolean checkOperationResult(int numOfCalendarDaysAge, int numOfWorkingDaysAge) {
		NopUtils.unused(numOfWorkingDaysAge);
		// Zero or negative calendar-day values match: 0 and -3 give true, 1 gives false.
		return numOfCalendarDaysAge <= 0;
	}
}
