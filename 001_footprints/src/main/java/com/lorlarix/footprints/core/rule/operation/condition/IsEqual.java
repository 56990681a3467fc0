/*
 * Registers the "equal to" condition as a Spring component. All comparison and rule-text logic
 * comes from ComparisonCondition, configured here with the "==" operator.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * The operation to analyse the equality between the two values.
 */
@Component
public class IsEqual extends ComparisonCondition
{
    private static final String RULE_OPERATION_CODE = "isEqual";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "equal to";

    /**
     * Instantiates a new is equal.
     */
    public IsEqual()
    {
        // The false flag is the opposite of the one passed by the "not equal to" condition, which
        // also uses "!=".
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, "==", false);
        setOrder(RuleOperationOrder.IS_EQUAL);
    }
}
