package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;

import java.util.Collection;
import java.util.List;

/**
 * Rule operations storage interface
 */
public interface RuleOperationStorage
{
    /**
     * Reinitialize instance
     */
    void reinitialize();

    /**
     * Get all operations in the storage
     *
     * @return rule operations
     */
    Collection<RuleOperation> getRuleOperations();

    /**
     * Set all operations to the storage
     *
     * @param ruleOperations Collection of {@link RuleOperation} entities
     */
    void setRuleOperations(Collection<RuleOperation> ruleOperations);

    /**
     * Get rule condition by code
     *
     * @param code some code
     * @return RuleCondition or null
     */
    RuleCondition getRuleConditionByCode(String code);

    /**
     * Get rule action by code
     *
     * @param code some code
     * @return RuleAction or null
     */
    RuleAction getRuleActionByCode(String code);

    /**
     * @return list of visible RuleCondition definitions
     */
    List<RuleCondition> getVisibleRuleConditions();

    /**
     * @return list of visible RuleAction definitions
     */
    List<RuleAction> getVisibleRuleActions();

    /**
     * Return rule operations
     *
     * @return rule operations
     */
    List<RuleOperation> getAllPredicates();
}
