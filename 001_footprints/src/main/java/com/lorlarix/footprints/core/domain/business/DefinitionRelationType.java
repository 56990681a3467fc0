/*
 * Enum of relation kinds, with HIERARCHY as its single constant and a description read through
 * getDescription.
 */
package com.lorlarix.footprints.core.domain.business;

public enum DefinitionRelationType
{
	HIERARCHY("Hierarchical Relationship Type");

	private String _description;

	public String getDescription()
	{
		return _description;
	}

	private DefinitionRelationType(String description)
	{
		_description = description;
	}
}
