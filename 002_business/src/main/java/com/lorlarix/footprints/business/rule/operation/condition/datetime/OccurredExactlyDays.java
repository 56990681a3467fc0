/*
 * Makes "occurred exactly days" available: OccurredExactly is true when the field date lies in a
 * one-day window that the work schedule manager places the count of days back from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred exactly
 * <code>count</code> Days ago.
 */
@Component
public class OccurredExactlyDays extends OccurredExactly {

    private static final String                       RULE_OPERATION_CODE = "occurredExactlyDays";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "days";
    /**
     * One day in milliseconds; it is above one hour, so the window width is also one day.
     */
    private static final long                         DIVIDER             = 86400000L;

    /**
     * Creates a new rule.
     */
    public OccurredExactlyDays() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }
}
