/*
 * Makes "during the previous minutes" available: DuringThePrevious is true when the field date
 * lies between now and the start the work schedule manager derives from the count times one
 * minute.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> between previous
 * <code>count</code> minutes and current time.
 */
@Component
public class DuringThePreviousMinutes extends DuringThePrevious {

    private static final String                       RULE_OPERATION_CODE = "duringThePreviousMinutes";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "minutes";
    /**
     * One minute in milliseconds; a count of 15 gives an offset of 900000 ms.
     */
    private static final long                         DIVIDER             = 60000L;

    /**
     * Creates a new rule.
     */
    public DuringThePreviousMinutes() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
