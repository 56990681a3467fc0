/*
 * Configures WithinTheNext with the code "withinTheNextHours", the label "hours" and a one-hour
 * unit, so the window runs from now to the given number of hours ahead.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class WithinTheNextHours extends WithinTheNext
{
    private static final String RULE_OPERATION_CODE = "withinTheNextHours";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "hours";
	
	/**
	 * 1000 × 60 × 60 = 3,600,000 ms per hour; for example, value 24 gives 86,400,000 ms.
	 */
	private static final long DIVIDER = 1000L * 60 * 60;

	public WithinTheNextHours()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
