package com.lorlarix.footprints.core.domain.business.helper.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A simplified field value and dependencies to other field values.
 *
 */
public class DependencyValue {
	
	/**
	 * Field value.
	 */
	private Object _value;
	
	/**
	 * Field internal name.
	 */
	private String _valueInternalName;
	
	/**
	 * Field dependencies related to the value.
	 */
	private Map<String, Collection<String>> _fieldDependencies = new HashMap<>();
	
	/**
	 * The associated field.
	 */
	private DependencyField _field;
	
	/**
	 * Constructor.
	 * @param value field value.
	 * @param valueInternalName field value internal name.
	 * @param fieldDependencies dependencies.
	 * @param field associated field.
	 */
	public DependencyValue(Object value, 
						   String valueInternalName, 
						   Map<String, Collection<String>> fieldDependencies, 
						   DependencyField field) {
		_value = value;
		_valueInternalName = valueInternalName;
		
		// Copies the entries into this object's own map, so later changes to the caller's map are
		// not seen. The collections inside are shared, and a null map throws NullPointerException.
		_fieldDependencies.putAll(fieldDependencies);
		
		_field = field;
	}

	/**
	 * @return value.
	 */
	public Object getValue() {
		return _value;
	}

	/**
	 * @return internal name.
	 */
	public String getValueInternalName() {
		return _valueInternalName;
	}

	/**
	 * @return dependencies
	 */
	public Map<String, Collection<String>> getFieldDependencies() {
		// Returns the internal map itself, so edits through it change this value's dependencies.
		return _fieldDependencies;
	}

	/**
	 * @return field.
	 */
	public DependencyField getField() {
		return _field;
	}

}
