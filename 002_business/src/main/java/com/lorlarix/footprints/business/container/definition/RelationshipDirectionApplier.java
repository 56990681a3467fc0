/*
 * Decides whether an item definition version may take part in a relationship of the given link
 * type with the given set of directions.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;

import java.util.Set;

public interface RelationshipDirectionApplier {
    boolean isItemPermittedForRelationship(ItemDefinitionVersion itemDefinitionVersion, Set<Directionality> directionalities,
            LinkTypeDefinitionVersion linkTypeDefinitionVersion);
}
