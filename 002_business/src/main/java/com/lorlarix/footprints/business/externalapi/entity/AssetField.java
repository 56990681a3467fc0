/*
 * Name and value pair, both plain strings, describing one field of an asset; either may be null,
 * since nothing here checks them.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A field value of an asset.
 */
public class AssetField {

	private String _fieldName;
	private String _fieldValue;

	public String getFieldName() {
		return _fieldName;
	}

	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}

	public String getFieldValue() {
		return _fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		_fieldValue = fieldValue;
	}
}
