/*
 * Configures OccursInAtLeast with the code "occursInAtLeastHours", the label "hours" and a
 * one-hour unit, so the rule value counts hours forward from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInAtLeastHours extends OccursInAtLeast
{
    private static final String RULE_OPERATION_CODE = "occursInAtLeastHours";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "hours";
	
	/**
	 * 1000 × 60 × 60 = 3,600,000 ms per hour; for example, value 8 becomes a span of 28,800,000 ms
	 * in the base class.
	 */
	private static final long DIVIDER = 1000L * 60 * 60;

	public OccursInAtLeastHours()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
