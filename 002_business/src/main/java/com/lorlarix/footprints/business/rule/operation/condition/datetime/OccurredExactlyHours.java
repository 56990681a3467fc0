/*
 * Makes "occurred exactly hours" available: OccurredExactly is true when the field date lies in a
 * one-hour window that the work schedule manager places the count of hours back from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred exactly
 * <code>count</code> Hours ago.
 */
@Component
public class OccurredExactlyHours extends OccurredExactly {

    private static final String                       RULE_OPERATION_CODE = "occurredExactlyHours";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "hours";
    /**
     * One hour in milliseconds; it is not above one hour, so the window width stays at one hour.
     */
    private static final long                         DIVIDER             = 3600000L;

    /**
     * Creates a new rule.
     */
    public OccurredExactlyHours() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
