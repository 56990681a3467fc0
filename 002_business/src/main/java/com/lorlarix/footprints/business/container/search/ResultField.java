package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

/**
 * A column of a search result: its name, its position and the field it shows.
 */
public class ResultField {

	private final String _fieldName;

	private final int _order;

	private final FieldDefinitionVersion _fieldDefinitionVersion;

	public ResultField(String fieldName, int order, FieldDefinitionVersion fieldDefinitionVersion) {
		_fieldName = fieldName;
		_order = order;
		_fieldDefinitionVersion = fieldDefinitionVersion;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public int getOrder() {
		return _order;
	}

	public FieldDefinitionVersion getFieldDefinitionVersion() {
		return _fieldDefinitionVersion;
	}

}
