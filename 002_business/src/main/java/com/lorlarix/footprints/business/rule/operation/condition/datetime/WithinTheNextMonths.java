/*
 * Configures WithinTheNext with the code "withinTheNextMonths", the label "months" and a fixed
 * 30-day unit, so the window runs from now to that many such months ahead.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class WithinTheNextMonths extends WithinTheNext
{
    private static final String RULE_OPERATION_CODE = "withinTheNextMonths";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "months";
	
	/**
	 * 1000 × 60 × 60 × 24 × 30 = 2,592,000,000 ms; every month counts as 30 days whatever its
	 * calendar length.
	 */
	private static final long DIVIDER = 1000L * 60 * 60 * 24 * 30;

	public WithinTheNextMonths()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
