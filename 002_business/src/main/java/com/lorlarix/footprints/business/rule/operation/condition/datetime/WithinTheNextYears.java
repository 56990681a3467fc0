/*
 * Configures WithinTheNext with the code "withinTheNextYears", the label "years" and a fixed
 * 365-day unit, so the window runs from now to that many such years ahead.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class WithinTheNextYears extends WithinTheNext
{
    private static final String RULE_OPERATION_CODE = "withinTheNextYears";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "years";
	
	/**
	 * 1000 × 60 × 60 × 24 × 365 = 31,536,000,000 ms. The base class's long product wraps for
	 * values above roughly 292 million.
	 */
	private static final long DIVIDER = 1000L * 60 * 60 * 24 * 365;

	public WithinTheNextYears()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
