/*
 * Describes one field of an item definition: a definition id, the field's external name and its
 * type. The type is kept as a plain string, so no set of types is enforced here.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A field of an item definition.
 */
public class FieldDefinitionResponse {

	private Long _definitionId;
	private String _fieldExternalName;
	private String _fieldType;

	public Long getDefinitionId() {
		return _definitionId;
	}

	public void setDefinitionId(Long definitionId) {
		_definitionId = definitionId;
	}

	public String getFieldExternalName() {
		return _fieldExternalName;
	}

	public void setFieldExternalName(String fieldExternalName) {
		_fieldExternalName = fieldExternalName;
	}

	public String getFieldType() {
		return _fieldType;
	}

	public void setFieldType(String fieldType) {
		_fieldType = fieldType;
	}
}
