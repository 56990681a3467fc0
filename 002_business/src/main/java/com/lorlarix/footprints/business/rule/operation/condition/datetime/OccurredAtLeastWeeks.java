/*
 * Makes "occurred at least weeks" available: OccurredAtLeast is true when the start the work
 * schedule manager derives from now and the count times one week is at or after the field date.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred at least
 * <code>count</code> Weeks ago.
 */
@Component
public class OccurredAtLeastWeeks extends OccurredAtLeast {

    private static final String                       RULE_OPERATION_CODE = "occurredAtLeastWeeks";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "weeks";
    /**
     * Seven days in milliseconds, 604800000; a count of 3 gives 1814400000 ms.
     */
    private static final long                         DIVIDER             = 86400000L * 7;

    /**
     * Creates a new rule.
     */
    public OccurredAtLeastWeeks() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
