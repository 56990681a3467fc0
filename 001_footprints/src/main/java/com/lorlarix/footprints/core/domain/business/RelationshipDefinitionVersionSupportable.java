/*
 * Contract for definition versions that hold relationship definition versions: adding one, listing
 * them through two finders, and finding the one tied to a given link type.
 */
package com.lorlarix.footprints.core.domain.business;

import java.util.Collection;

public interface RelationshipDefinitionVersionSupportable {
	public void addRelationshipDefinitionVersion(RelationshipDefinitionVersion relationshipDefinitionVersion);
	
	public Collection<RelationshipDefinitionVersion> findRelationshipDefinitionVersions();
	public Collection<RelationshipDefinitionVersion> findAllRelationshipDefinitionVersions();
	
	public RelationshipDefinitionVersion findRelationshipDefinitionVersion(LinkTypeDefinitionVersion linkTypeDefinitionVersion);
}
