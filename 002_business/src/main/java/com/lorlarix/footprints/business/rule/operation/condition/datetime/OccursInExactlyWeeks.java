/*
 * Configures OccursInExactly with the code "occursInExactlyWeeks", the label "weeks" and a
 * seven-day unit; the base class accepts field dates within one further day of the target.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInExactlyWeeks extends OccursInExactly
{
    private static final String RULE_OPERATION_CODE = "occursInExactlyWeeks";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "weeks";
	
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms; it exceeds one hour, so the window is one day, not
	 * one week.
	 */
	private static final long DIVIDER = 1000L * 60 * 60 * 24 * 7;

	public OccursInExactlyWeeks()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
