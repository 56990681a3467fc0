package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

/**
 * Interface to validate the reachable rules on definition graph
 */
public interface RuleDefinitionValidator {
    /**
     * @param rulesVersion rule definition version
     */
    void validateRulesOnGraph(DefinitionVersion rulesVersion);
}
