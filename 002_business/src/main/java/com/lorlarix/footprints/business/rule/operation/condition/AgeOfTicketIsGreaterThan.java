/*
 * Registers the "greater than" ticket-age condition as a Spring component. It gives
 * BaseAgeOfTicket its code, translatable label and sort order, and matches when the working-day
 * value is positive.
 */
package com.lorlarix.footprints.business.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.stereotype.Component;

@Component
public class AgeOfTicketIsGreaterThan extends BaseAgeOfTicket {

	/**
	 * Code that keys both the operation and its label translation.
	 */
	private static final String RULE_OPERATION_CODE = "ageOfTicketIsGreaterThan";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "greater than";

	public AgeOfTicketIsGreaterThan() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
		setOrder(RuleOperationOrder.AGE_OF_TICKET_IS_GREATER_THAN);
	}

	@Override
	protected boolean checkOperationResult(int numOfCalendarDaysAge, int numOfWorkingDaysAge) {
		NopUtils.unused(numOfCalendarDaysAge);
		// Unlike the equal and greater-or-equal checks, this one reads working days, not calendar
		// days; 1 matches, 0 does not.
		return numOfWorkingDaysAge > 0;
	}
}
