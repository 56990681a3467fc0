/*
 * Configures OccursInExactly with the code "occursInExactlyHours", the label "hours" and a
 * one-hour unit; the base class accepts field dates within one further hour of the target.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInExactlyHours extends OccursInExactly
{
    private static final String RULE_OPERATION_CODE = "occursInExactlyHours";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "hours";
	
	/**
	 * 3,600,000 ms equals, and does not exceed, the base class's one-hour threshold, so the window
	 * stays one hour wide instead of one day.
	 */
	private static final long DIVIDER = 1000L * 60 * 60;

	public OccursInExactlyHours()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
