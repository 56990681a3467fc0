/*
 * Makes "occurred at least days" available: OccurredAtLeast is true when the start the work
 * schedule manager derives from now and the count times one day is at or after the field date.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred at least
 * <code>count</code> Days ago.
 */
@Component
public class OccurredAtLeastDays extends OccurredAtLeast {

    private static final String                       RULE_OPERATION_CODE = "occurredAtLeastDays";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "days";
    /**
     * One day in milliseconds; a count of 10 gives an offset of 864000000 ms.
     */
    private static final long                         DIVIDER             = 86400000L;

    /**
     * Creates a new rule.
     */
    public OccurredAtLeastDays() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }
}
