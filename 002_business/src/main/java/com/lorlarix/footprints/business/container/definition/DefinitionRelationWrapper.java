/*
 * Exposes a DefinitionRelation's id, relation type and both end versions by delegating to the
 * relation it holds for its whole lifetime, and remove is passed straight to that relation.
 * Subclasses must supply equality and hashing, which decides when two wrappers count as the same
 * in sets and maps.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionRelationType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

public abstract class DefinitionRelationWrapper {

    private final DefinitionRelation _definitionRelation;

    public DefinitionRelationWrapper(DefinitionRelation definitionRelation) {
        _definitionRelation = definitionRelation;
    }

    public Long getId() {
        return _definitionRelation.getId();
    }

    public DefinitionRelationType getRelationType() {
        return _definitionRelation.getRelationType();
    }

    public DefinitionVersion getFromDefinitionVersion() {
        return _definitionRelation.getFromDefinitionVersion();
    }

    public DefinitionVersion getToDefinitionVersion() {
        return _definitionRelation.getToDefinitionVersion();
    }

    public DefinitionRelation getDefinitionRelation() {
        return _definitionRelation;
    }

    public void remove() {
        _definitionRelation.remove();
    }

    /**
     * Declaring both abstract forces each subclass to define equals and hashCode together, which
     * hash-based collections rely on.
     */
    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
