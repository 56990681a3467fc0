/*
 * Spring component for the logical operation that joins nested conditions with PredicateType.OR.
 * It has code logicalOperationOr, and all Drools building is inherited from LogicalOperation.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.business.rule.PredicateType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

@Component
public class LogicalOperationOr extends LogicalOperation  {

    private static final String RULE_OPERATION_CODE = "logicalOperationOr";

    /**
     * The label is marked translatable in the RULES namespace, keyed by the operation code.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "OR";

    public LogicalOperationOr () {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, PredicateType.OR);

    }




}
