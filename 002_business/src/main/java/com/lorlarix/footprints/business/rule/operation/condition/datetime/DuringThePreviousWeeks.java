/*
 * Makes "during the previous weeks" available: DuringThePrevious is true when the field date lies
 * between now and the start the work schedule manager derives from the count times one week.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> between previous
 * <code>count</code> weeks and current date.
 */
@Component
public class DuringThePreviousWeeks extends DuringThePrevious {

    private static final String                       RULE_OPERATION_CODE = "duringThePreviousWeeks";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "weeks";
    /**
     * Seven days in milliseconds, 604800000; a count of 2 gives 1209600000 ms.
     */
    private static final long                         DIVIDER             = 86400000L * 7;

    /**
     * Creates a new rule.
     */
    public DuringThePreviousWeeks() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
