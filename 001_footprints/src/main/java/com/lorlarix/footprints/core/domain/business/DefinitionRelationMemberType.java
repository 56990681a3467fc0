/*
 * Two-value enum naming the parent and child sides of a relation, each with a fixed readable
 * description.
 */
package com.lorlarix.footprints.core.domain.business;

public enum DefinitionRelationMemberType
{
	PARENT("Parent relation member type"),

	CHILD("Child relation member type");

	private String _description;

	public String getDescription()
	{
		return _description;
	}

	private DefinitionRelationMemberType(String description)
	{
		_description = description;
	}
}
