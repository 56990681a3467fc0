/*
 * Makes "during the previous days" available: DuringThePrevious is true when the field date lies
 * between now and the start the work schedule manager derives from the count times one day.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> between previous
 * <code>count</code> days and current date.
 */
@Component
public class DuringThePreviousDays extends DuringThePrevious {

    private static final String                       RULE_OPERATION_CODE = "duringThePreviousDays";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "days";
    /**
     * One day in milliseconds; a count of 3 gives an offset of 259200000 ms.
     */
    private static final long                         DIVIDER             = 86400000L;

    /**
     * Creates a new rule.
     */
    public DuringThePreviousDays() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
