/*
 * Wraps a list of strings that starts empty. The getter returns the live list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values.
 */
public class ValuesList {

	private List<String> _value = new ArrayList<>();

	public List<String> getValue() {
		return _value;
	}

	public void setValue(List<String> value) {
		_value = value;
	}

	/**
	 * Appends to the current list and allows duplicates. After setValue(null) this call throws
	 * NullPointerException.
	 */
	public void addValue(String value) {
		_value.add(value);
	}
}
