/*
 * Makes "occurred exactly months" available: OccurredExactly is true when the field date lies in a
 * one-day window that the work schedule manager places the count of 30-day months back from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred exactly
 * <code>count</code> Months ago.
 */
@Component
public class OccurredExactlyMonths extends OccurredExactly {

    private static final String                       RULE_OPERATION_CODE = "occurredExactlyMonths";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "months";
    /**
     * A month is counted as 30 days here; a count of 1 gives offsets of 2592000000 and 2678400000
     * ms.
     */
    private static final long                         DIVIDER             = 86400000L * 30;

    /**
     * Creates a new rule.
     */
    public OccurredExactlyMonths() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
