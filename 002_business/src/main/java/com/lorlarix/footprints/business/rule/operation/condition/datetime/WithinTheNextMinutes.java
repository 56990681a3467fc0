/*
 * Configures WithinTheNext with the code "withinTheNextMinutes", the label "minutes" and a
 * one-minute unit, so the window runs from now to the given number of minutes ahead.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class WithinTheNextMinutes extends WithinTheNext
{
    private static final String RULE_OPERATION_CODE = "withinTheNextMinutes";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "minutes";
	
	/**
	 * 1000 × 60 = 60,000 ms per minute; for example, value 30 gives a span of 1,800,000 ms.
	 */
	private static final long DIVIDER = 1000L * 60;

	public WithinTheNextMinutes()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
