/*
 * Describes one container or item definition returned by the API: its numeric id, name,
 * description and subtype name. It is a plain bean with nullable fields and no checks, and
 * DefinitionsResponse collects these into a list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A container or item definition.
 */
public class DefinitionResponse {

	private Long _definitionId;
	private String _definitionName;
	private String _definitionDescription;
	private String _subtypeName;

	public Long getDefinitionId() {
		return _definitionId;
	}

	public void setDefinitionId(Long definitionId) {
		_definitionId = definitionId;
	}

	public String getDefinitionName() {
		return _definitionName;
	}

	public void setDefinitionName(String definitionName) {
		_definitionName = definitionName;
	}

	public String getDefinitionDescription() {
		return _definitionDescription;
	}

	public void setDefinitionDescription(String definitionDescription) {
		_definitionDescription = definitionDescription;
	}

	public String getSubtypeName() {
		return _subtypeName;
	}

	public void setSubtypeName(String subtypeName) {
		_subtypeName = subtypeName;
	}
}
