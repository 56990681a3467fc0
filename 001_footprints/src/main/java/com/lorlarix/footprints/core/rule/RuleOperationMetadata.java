package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;

import java.util.List;

/**
 * Rule operation metadata information
 */
public interface RuleOperationMetadata extends Comparable<RuleOperationMetadata>
{
    /**
     * Returns the operation that this metadata describes. The arguments, sequence and definition
     * versions below belong to it.
     */
    RuleOperation getRuleOperation();

    /**
     * Get list of argument objects of the operation
     *
     * @return list of arguments
     */
    List<RuleOperationArgumentMetadata> getArguments();

    /**
     * Add argument object to the list of arguments for the current operation
     *
     * @param argument argument object
     */
    void addRuleOperationArgument(RuleOperationArgumentMetadata argument);

    /**
     * Add list of argument objects to the list of arguments for the current operation
     *
     * @param arguments list of argument objects
     */
    void addRuleOperationArguments(List<RuleOperationArgumentMetadata> arguments);

    /**
     * Get seq number of the operation
     *
     * @return sequence number
     */
    Long getSequence();

    /**
     * Get definition version id of the operation
     *
     * @return operation definition version id
     */
    Long getOperationDefinitionVersionId();

    /**
     * Get Item Definition Version of the operation
     *
     * @return ItemDefinitionVersion
     */
    ItemDefinitionVersion getItemDefinitionVersion();


    /**
     * Get condition or action definition version of the operation
     *
     * @return RuleActionDefinitionVersion
     */
    RuleActionDefinitionVersion getRuleConditionOrActionDefinitionVersion();

}
