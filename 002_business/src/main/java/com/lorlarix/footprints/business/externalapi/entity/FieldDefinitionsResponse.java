/*
 * Wraps the FieldDefinitionResponse entries of one item definition. The list starts empty rather
 * than null, and the getter returns the live list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of an item definition.
 */
public class FieldDefinitionsResponse {

	private List<FieldDefinitionResponse> _fieldDefinitions = new ArrayList<>();

	public List<FieldDefinitionResponse> getFieldDefinitions() {
		return _fieldDefinitions;
	}

	public void setFieldDefinitions(List<FieldDefinitionResponse> fieldDefinitions) {
		_fieldDefinitions = fieldDefinitions;
	}
}
