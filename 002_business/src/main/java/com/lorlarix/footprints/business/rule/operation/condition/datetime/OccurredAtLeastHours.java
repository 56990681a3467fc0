/*
 * Makes "occurred at least hours" available: OccurredAtLeast is true when the start the work
 * schedule manager derives from now and the count times one hour is at or after the field date.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred at least
 * <code>count</code> Hours ago.
 */
@Component
public class OccurredAtLeastHours extends OccurredAtLeast {

    private static final String                       RULE_OPERATION_CODE = "occurredAtLeastHours";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "hours";
    /**
     * One hour in milliseconds; a count of 4 gives an offset of 14400000 ms.
     */
    private static final long                         DIVIDER             = 3600000L;

    /**
     * Creates a new rule.
     */
    public OccurredAtLeastHours() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
