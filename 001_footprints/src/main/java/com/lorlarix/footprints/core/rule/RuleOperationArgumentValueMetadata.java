package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.rule.PredicateType;

/**
 * Rule operation argument value metadata information
 */
public interface RuleOperationArgumentValueMetadata extends Comparable<RuleOperationArgumentValueMetadata>
{
    /**
     * Get provided value of the argument
     *
     * @return value
     */
    Object getValue();

    /**
     * Get PredicateType of the argument
     *
     * @return PredicateType
     */
    PredicateType getPredicateType();

    /**
     * Get seq number of the operation argument value
     *
     * @return sequence number
     */
    Long getSequence();
}
