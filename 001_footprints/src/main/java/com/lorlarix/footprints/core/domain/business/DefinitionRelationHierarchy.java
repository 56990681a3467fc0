/*
 * Relation whose no-arg constructor presets the type to HIERARCHY, so callers need not pass one.
 */
package com.lorlarix.footprints.core.domain.business;

public class DefinitionRelationHierarchy extends DefinitionRelation
{
	private static final long serialVersionUID = -7713763739810246549L;

	public DefinitionRelationHierarchy()
	{
		super();
		setRelationType(DefinitionRelationType.HIERARCHY);
	}
}
