/*
 * Holds one function of a security condition: a SecurityFunctionType, a TargetMatchType designator
 * with an attribute id, a mustBeTrue flag and a list of string values; only the values can change
 * after construction.
 */
package com.lorlarix.footprints.core.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecurityFunction implements Serializable {

	private static final long serialVersionUID = -5377582075844754346L;

	private SecurityFunctionType _functionId;
	private TargetMatchType _attributeDesignator;
	private String _attributeId;
	private boolean _mustBeTrue;
	private List<String> _values = new ArrayList<String>();

	public SecurityFunctionType getFunctionId() {
		return _functionId;
	}

	public TargetMatchType getAttributeDesignator() {
		return _attributeDesignator;
	}

	public String getAttributeId() {
		return _attributeId;
	}

	public boolean isMustBeTrue() {
		return _mustBeTrue;
	}

	/**
	 * Clears before copying, so passing the list returned by getValues leaves it empty, and a null
	 * argument throws after the old values are already gone.
	 */
	public void setValues(List<String> values) {
		_values.clear();
		_values.addAll(values);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getValues() {
		return _values;
	}

	public SecurityFunction(SecurityFunctionType functionId,
			TargetMatchType attributeDesignator, String attributeId,
			boolean mustBeTrue) {
		_functionId = functionId;
		_attributeDesignator = attributeDesignator;
		_attributeId = attributeId;
		_mustBeTrue = mustBeTrue;
	}

	public void add(String value) {
		_values.add(value);
	}

	public void remove(String value) {
		_values.remove(value);
	}

}
