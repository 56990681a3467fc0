package com.lorlarix.footprints.core.rule.operation;

import java.util.List;

/**
 * This interface defines what nested conditions can be used within current operation.
 */
public interface NestedConditionsSpecification {

    /**
     * Returns the list of rule conditions codes that are allowed to be used in current operation.
     */
    List<String> getAllowedRuleConditionsCodes();
}
