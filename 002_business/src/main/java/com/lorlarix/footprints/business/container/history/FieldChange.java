/*
 * Holds one changed field's name with its old and new values as plain Objects, so a value of any
 * type fits. All three are null until set.
 */
package com.lorlarix.footprints.business.container.history;

/**
 * One field change of a history event.
 */
public class FieldChange {

	private String _fieldName;

	private Object _oldValue;

	private Object _newValue;

	public String getFieldName() {
		return _fieldName;
	}

	public void setFieldName(String fieldName) {
		_fieldName = fieldName;
	}

	public Object getOldValue() {
		return _oldValue;
	}

	public void setOldValue(Object oldValue) {
		_oldValue = oldValue;
	}

	public Object getNewValue() {
		return _newValue;
	}

	public void setNewValue(Object newValue) {
		_newValue = newValue;
	}

}
