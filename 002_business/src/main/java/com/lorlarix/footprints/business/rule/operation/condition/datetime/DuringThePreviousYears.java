/*
 * Makes "during the previous years" available: DuringThePrevious is true when the field date lies
 * between now and the start the work schedule manager derives from the count times a year.
 */
package com.lorlarix.footprints.business.rule.operation.condition.datetime;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * This rule actuated when <code>targetDate</code> between previous
 * <code>count</code> years and current date.
 */
@Component
public class DuringThePreviousYears extends DuringThePrevious {

    private static final String                       RULE_OPERATION_CODE = "duringThePreviousYears";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE,
            usageType = StringUsageType.LABEL)
    private static final String                       RULE_OPERATION_NAME = "years";
    /**
     * A year is counted as 365 days here, 31536000000 ms, so a count of 1 gives that offset.
     */
    private static final long                         DIVIDER             = 86400000L * 365;

    /**
     * Creates a new rule.
     */
    public DuringThePreviousYears() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, DIVIDER);
    }

}
