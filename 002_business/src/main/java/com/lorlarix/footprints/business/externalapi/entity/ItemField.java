/*
 * Pairs one field name with a ValuesList, so a single field can carry several values. Both members
 * start null.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A field of an item and its values.
 */
public class ItemField {

	private String _fieldName;
	private ValuesList _fieldValue;

	public String getFieldName() {
		return _fieldName;
	}

	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}

	public ValuesList getFieldValue() {
		return _fieldValue;
	}

	public void setFieldValue(ValuesList fieldValue) {
		_fieldValue = fieldValue;
	}
}
