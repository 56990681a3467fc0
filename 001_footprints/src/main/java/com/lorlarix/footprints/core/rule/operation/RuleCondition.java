/*
 * Extends RuleOperation with codes for assignment conditions, and with metadata on the target
 * type, quick logical operations, field variables and the side on which a condition runs.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.domain.business.rule.PredicateType;

public interface RuleCondition extends RuleOperation {

    //----- Operation codes -----//

    String OPERATION_CODE_CONDITION_IS_ASSIGNED = "isAssigned";
    String OPERATION_CODE_CONDITION_IS_NOT_ASSIGNED = "isNotAssigned";
    String OPERATION_CODE_CONDITION_NO_ASSIGNED = "noAssignments";
    String OPERATION_CODE_CONDITION_ANY_ASSIGNED = "anyAssignments";

    //----- Operation's metadata -----//

    RuleOperationArgument[] getTargetType();

    boolean isQuickLogicalOperationsAllowed();

    boolean isFieldVariablesAllowed();

    /**
     * The group is one of CLIENT, SERVER or BOTH from RuleConditionGroup.
     */
    RuleConditionGroup getRuleConditionGroup();

    PredicateType[] getAllowedQuickLogicalOperations();
}
