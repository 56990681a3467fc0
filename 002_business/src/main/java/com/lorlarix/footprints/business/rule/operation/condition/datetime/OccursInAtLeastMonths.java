/*
 * Configures OccursInAtLeast with the code "occursInAtLeastMonths", the label "months" and a fixed
 * 30-day unit, so the rule value counts such months forward from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInAtLeastMonths extends OccursInAtLeast
{
    private static final String RULE_OPERATION_CODE = "occursInAtLeastMonths";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "months";
	
	/**
	 * 1000 × 60 × 60 × 24 × 30 = 2,592,000,000 ms; every month counts as 30 days whatever the
	 * calendar month's real length.
	 */
	private static final long DIVIDER = 1000L * 60 * 60 * 24 * 30;

	public OccursInAtLeastMonths()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
