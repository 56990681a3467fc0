/*
 * Serializable carrier for a condition's name, an untyped value, its constraint type and two
 * flags, with plain getters and setters and no validation.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.search.ConstraintType;

import java.io.Serializable;

public class FieldQueryConditionInfo implements Serializable {
	
	private static final long serialVersionUID = -5973738173386410212L;
	private String _name;
	private Object _value;
	/**
	 * Defaults to false, and no constructor sets it.
	 */
	private boolean _isFieldNamesComparison;
	/**
	 * Defaults to true. The three-argument constructor keeps that default, so only the
	 * four-argument constructor or the setter can turn it off.
	 */
	private boolean _doTimeZoneConvert = true;
	private ConstraintType _constraintType;

	public boolean getDoTimeZoneConvert() {
		return _doTimeZoneConvert;
	}

	public void setDoTimeZoneConvert(boolean value) {
		_doTimeZoneConvert = value;
	}

	public boolean getIsFieldNamesComparison() {
		return _isFieldNamesComparison;
	}

	public void setIsFieldNamesComparison(boolean value) {
		_isFieldNamesComparison = value;
	}

	public ConstraintType getConstraintType() {
		return _constraintType;
	}

	public void setConstraintType(ConstraintType constraintType) {
		_constraintType = constraintType;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Object getValue() {
		return _value;
	}

	public void setValue(Object value) {
		_value = value;
	}

	public FieldQueryConditionInfo() {
	}

	public FieldQueryConditionInfo(String name, Object value, ConstraintType constraintType) {
		_name = name;
		_value = value;
		_constraintType = constraintType;
	}

	public FieldQueryConditionInfo(String name, Object value, ConstraintType constraintType, boolean doTimeZoneConvert) {
		_name = name;
		_value = value;
		_constraintType = constraintType;
		_doTimeZoneConvert = doTimeZoneConvert;
	}
}
