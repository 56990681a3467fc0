/*
 * Fixes the generic traversal's node and edge types to definition versions and definition
 * relations, giving a single type to inject.
 */
package com.lorlarix.footprints.business.container.definition.traversal;

import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

public interface DefinitionVersionGraphTraversal extends GraphTraversal<DefinitionVersion, DefinitionRelation> {
}
