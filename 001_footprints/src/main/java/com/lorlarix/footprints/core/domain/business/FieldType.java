package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;

/**
 * The control type of a field, stored by constant name in the field's "fieldType" setting, with
 * the kind of data it holds. Assignment fields are kept in a join table, not a column.
 */
public enum FieldType {
	TEXTFIELD(LogicalDataType.STRING),
	TEXTAREA(LogicalDataType.TEXT),
	HTMLEDITOR(LogicalDataType.TEXT),
	HTMLFIELD(LogicalDataType.TEXT),
	NUMBERFIELD(LogicalDataType.LONG),
	REALFIELD(LogicalDataType.REAL_NUMBER),
	CHECKBOX(LogicalDataType.BOOLEAN),
	COMBO(LogicalDataType.STRING),
	MULTISELECT(LogicalDataType.MULTI_SELECT),
	DATEFIELD(LogicalDataType.DATE),
	DATETIMEFIELD(LogicalDataType.TIMESTAMP),
	ASSIGNMENTFIELD(LogicalDataType.MULTI_SELECT),
	CATEGORYTREEFIELD(LogicalDataType.STRING),
	SCHEDULEFIELD(LogicalDataType.STRING),
	IMAGEFIELD(LogicalDataType.STRING),
	QUICKTEMPLATEFIELD(LogicalDataType.STRING);

	private final LogicalDataType _dataType;

	FieldType(final LogicalDataType dataType) {
		_dataType = dataType;
	}

	public LogicalDataType getDataType() {
		return _dataType;
	}
}
