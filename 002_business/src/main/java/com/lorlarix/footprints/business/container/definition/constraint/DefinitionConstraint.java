package com.lorlarix.footprints.business.container.definition.constraint;

import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

/**
 * Each shown implementation reports a violation by throwing an exception. A normal return accepts
 * the edit.
 */
public interface DefinitionConstraint {

    /**
     * Tests the version to save against a definition constraint.
     *
     * @param editedDefinition
     *        is the version that the save operation intends to save.
     * @param currentDefinition
     *        is the currently defined version, that is the target of the update operation.
     */
    void apply(DefinitionVersion editedDefinition, DefinitionVersion currentDefinition);

}
