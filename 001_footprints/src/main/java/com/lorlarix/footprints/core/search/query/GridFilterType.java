/*
 * Maps grid filter codes, each held both as a number and as a short string, to a ConstraintType,
 * with one lookup method for each code form.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.search.ConstraintType;

public enum GridFilterType {
	LESS(0x1, "lt", ConstraintType.LESS_THAN), 
	GREATER(0x2, "gt", ConstraintType.GREATER_THAN), 
	EQUALS(0x3, "eq", ConstraintType.EQUALS), 
	CONTAINS(0x4, "ct", ConstraintType.WILDCARD), 
	IN(0x5, "in", ConstraintType.IN),
	/**
	 * Maps to the same ConstraintType as EQUALS; only its codes differ.
	 */
	EQUALS_BOOLEAN(0x6, "==", ConstraintType.EQUALS);

	private int _intValue;
	private String _strValue;
	private ConstraintType _constraintType;

	public int getIntValue() {
		return _intValue;
	}

	public String getStrValue() {
		return _strValue;
	}

	public ConstraintType getConstraintType() {
		return _constraintType;
	}

	private GridFilterType(int intValue, String strValue, ConstraintType type) {
		_intValue = intValue;
		_strValue = strValue;
		_constraintType = type;
	}

	/**
	 * Null or an unknown number gives null; e.g. 5 gives IN and 7 gives null.
	 */
	public static GridFilterType parse(Integer intValue) {
		if (intValue == null) {
			return null;
		}
		for (GridFilterType value : values()) {
			if (value.getIntValue() == intValue) {
				return value;
			}
		}
		return null;
	}

	/**
	 * First matches the string code ignoring case, e.g. "GT" gives GREATER. Failing that, type
	 * "list" or "boolean", matched case-sensitively, picks IN or EQUALS_BOOLEAN. Anything else,
	 * including a null code, falls back to CONTAINS.
	 */
	public static GridFilterType parse(String strValue, String type) {
		for (GridFilterType value : values()) {
			if (value.getStrValue().equalsIgnoreCase(strValue)) {
				return value;
			}
		}
		if (type != null) {
			if (type.equals("list"))
				return IN;
			if (type.equals("boolean"))
				return EQUALS_BOOLEAN;
		}
		return CONTAINS;
	}
}
