/*
 * Configures OccursInExactly with the code "occursInExactlyMonths", the label "months" and a fixed
 * 30-day unit; the base class accepts field dates within one further day of the target.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInExactlyMonths extends OccursInExactly
{
    private static final String RULE_OPERATION_CODE = "occursInExactlyMonths";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "months";
	
	/**
	 * 1000 × 60 × 60 × 24 × 30 = 2,592,000,000 ms; it exceeds one hour, so the window is one day,
	 * not one month.
	 */
	private static final long DIVIDER = 1000L * 60 * 60 * 24 * 30;

	public OccursInExactlyMonths()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
