/*
 * Makes "occurred exactly minutes" available: OccurredExactly is true when the field date lies in
 * a one-minute window that the work schedule manager places the count of minutes back from now.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> occurred exactly
 * <code>count</code> Minutes ago.
 */
@Component
public class OccurredExactlyMinutes extends OccurredExactly {

    private static final String                       RULE_OPERATION_CODE = "occurredExactlyMinutes";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "minutes";
    /**
     * One minute in milliseconds, which is also the window width, so a count of 5 checks offsets
     * 300000 to 360000 ms.
     */
    private static final long                         DIVIDER             = 60000L;

    /**
     * Creates a new rule.
     */
    public OccurredExactlyMinutes() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
