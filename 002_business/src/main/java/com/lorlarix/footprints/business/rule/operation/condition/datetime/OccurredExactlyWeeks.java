/*
 * Makes "occurred exactly weeks" available: OccurredExactly is true when the field date lies in a
 * one-day window that the work schedule manager places the count of weeks back from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred exactly
 * <code>count</code> Weeks ago.
 */
@Component
public class OccurredExactlyWeeks extends OccurredExactly {

    private static final String                       RULE_OPERATION_CODE = "occurredExactlyWeeks";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "weeks";
    /**
     * Seven days in milliseconds; a count of 1 gives offsets of 604800000 and 691200000 ms.
     */
    private static final long                         DIVIDER             = 86400000L * 7;

    /**
     * Creates a new rule.
     */
    public OccurredExactlyWeeks() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
