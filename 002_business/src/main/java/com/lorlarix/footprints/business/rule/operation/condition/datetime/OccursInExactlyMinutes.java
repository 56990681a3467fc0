/*
 * Configures OccursInExactly with the code "occursInExactlyMinutes", the label "minutes" and a
 * one-minute unit; the base class accepts field dates within one further minute of the target.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class OccursInExactlyMinutes extends OccursInExactly
{
    private static final String RULE_OPERATION_CODE = "occursInExactlyMinutes";
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "minutes";
	
	/**
	 * 1000 × 60 = 60,000 ms; this is below the one-hour threshold, so the window width equals this
	 * unit.
	 */
	private static final long DIVIDER = 1000L * 60;

	public OccursInExactlyMinutes()
	{
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
	}
}
