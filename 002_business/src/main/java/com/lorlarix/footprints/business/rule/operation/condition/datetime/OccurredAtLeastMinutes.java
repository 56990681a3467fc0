/*
 * Makes "occurred at least minutes" available: OccurredAtLeast is true when the start the work
 * schedule manager derives from now and the count times one minute is at or after the field date.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred at least
 * <code>count</code> Minutes ago.
 */
@Component
public class OccurredAtLeastMinutes extends OccurredAtLeast {

    private static final String                       RULE_OPERATION_CODE = "occurredAtLeastMinutes";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "minutes";
    /**
     * One minute in milliseconds; a count of 30 gives an offset of 1800000 ms.
     */
    private static final long                         DIVIDER             = 60000L;

    /**
     * Creates a new rule.
     */
    public OccurredAtLeastMinutes() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }
}
