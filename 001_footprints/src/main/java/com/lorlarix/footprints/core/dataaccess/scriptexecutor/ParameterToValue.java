/*
 * Key and value pair for script parameters; the getters are protected, so only this package and
 * subclasses read them.
 */
package com.lorlarix.footprints.core.dataaccess.scriptexecutor;

public class ParameterToValue {
	public static final String ITEM_PREFIX = "%ITEM_SCHEMA%";
	
	private String _key;
	private String _value;

	protected String getKey() {
		return _key;
	}

	protected String getValue() {
		return _value;
	}

	public ParameterToValue(String key, String value) {
		_key = key;
		_value = value;
	}

}
