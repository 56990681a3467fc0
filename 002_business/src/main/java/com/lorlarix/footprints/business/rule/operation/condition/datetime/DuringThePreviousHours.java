/*
 * Makes "during the previous hours" available: DuringThePrevious is true when the field date lies
 * between now and the start the work schedule manager derives from the count times one hour.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> between previous
 * <code>count</code> hours and current time.
 */
@Component
public class DuringThePreviousHours extends DuringThePrevious {

    private static final String                       RULE_OPERATION_CODE = "duringThePreviousHours";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "hours";
    /**
     * One hour in milliseconds; a count of 5 gives an offset of 18000000 ms.
     */
    private static final long                         DIVIDER             = 3600000L;

    /**
     * Creates a new rule.
     */
    public DuringThePreviousHours() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
