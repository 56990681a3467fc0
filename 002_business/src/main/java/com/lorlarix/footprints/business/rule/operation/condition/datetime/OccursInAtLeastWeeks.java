/*
 * Configures OccursInAtLeast with the code "occursInAtLeastWeeks", the label "weeks" and a
 * seven-day unit, so the rule value counts weeks forward from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInAtLeastWeeks extends OccursInAtLeast
{
    private static final String RULE_OPERATION_CODE = "occursInAtLeastWeeks";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "weeks";
	
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms per week; for example, value 2 becomes
	 * 1,209,600,000 ms in the base class.
	 */
	private static final long DIVIDER = 1000L * 60 * 60 * 24 * 7;

	public OccursInAtLeastWeeks()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
