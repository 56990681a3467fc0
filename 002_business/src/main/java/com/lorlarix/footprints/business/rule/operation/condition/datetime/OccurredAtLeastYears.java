/*
 * Makes "occurred at least years" available: OccurredAtLeast is true when the start the work
 * schedule manager derives from now and the count times a year is at or after the field date.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred at least
 * <code>count</code> Years ago.
 */
@Component
public class OccurredAtLeastYears extends OccurredAtLeast {

    private static final String                       RULE_OPERATION_CODE = "occurredAtLeastYears";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "years";
    /**
     * A year is counted as 365 days here, 31536000000 ms, so a count of 2 gives 63072000000 ms.
     */
    private static final long                         DIVIDER             = 86400000L * 365;

    /**
     * Creates a new rule.
     */
    public OccurredAtLeastYears() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
