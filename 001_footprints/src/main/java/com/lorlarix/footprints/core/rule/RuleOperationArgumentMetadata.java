package com.lorlarix.footprints.core.rule;

import java.util.List;

/**
 * Rule operation argument metadata information
 */
public interface RuleOperationArgumentMetadata extends Comparable<RuleOperationArgumentMetadata>
{
    /**
     * Get list of the Value objects of the operation argument
     *
     * @return list of Values
     */
    List<RuleOperationArgumentValueMetadata> getValues();

    /**
     * Add Value object to the list of Values for the current operations argument
     *
     * @param value Value object
     */
    void addValue(RuleOperationArgumentValueMetadata value);

    /**
     * Add list of Value objects to the list of Values for the current operation argument
     *
     * @param values list of Value objects
     */
    void addValues(List<RuleOperationArgumentValueMetadata> values);

    /**
     * Get seq number of the operation argument
     *
     * @return sequence number
     */
    Long getSequence();
}
