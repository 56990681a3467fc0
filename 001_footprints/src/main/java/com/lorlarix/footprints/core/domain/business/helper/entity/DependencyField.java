package com.lorlarix.footprints.core.domain.business.helper.entity;

import java.util.Set;

/**
 * A simplified field definition and its dependencies.
 *
 */
public class DependencyField {
	
	/**
	 * Field definition.
	 */
	private String _fieldDefinitionGuid;
	
	/**
	 * Field internal name.
	 */
	private String _fieldInternalName;
	
	/**
	 * The dependencies to the field's values.
	 */
	private Set<DependencyValue> _dependencyValues;
	
	/**
	 * Default value.
	 */
	private Object _defaultValue;
	
	/**
	 * Constructor.
	 * @param fieldDefinitionGuid field definition.
	 * @param fieldInternalName field internal name.
	 * @param defaultValue default value.
	 */
	public DependencyField(String fieldDefinitionGuid, String fieldInternalName, Object defaultValue) {
		// The dependency values are not set here, so getDependencyValues returns null until
		// setDependencyValues is called.
		_fieldDefinitionGuid = fieldDefinitionGuid;
		_fieldInternalName = fieldInternalName;
		_defaultValue = defaultValue;
	}
	
	/**
	 * @return field definition.
	 */
	public String getFieldDefinitionGuid() {
		return _fieldDefinitionGuid;
	}
	
	/**
	 * @return field internal name.
	 */
	public String getFieldInternalName() {
		return _fieldInternalName;
	}

	/**
	 * @return dependencies to the field's values.
	 */
	public Set<DependencyValue> getDependencyValues() {
		return _dependencyValues;
	}
	
	/**
	 * @return the default value.
	 */
	public Object getDefaultValue() {
		return _defaultValue;
	}

	/**
	 * Sets dependency values.
	 * @param dependencyValues dependencies to set.
	 */
	public void setDependencyValues(Set<DependencyValue> dependencyValues) {
		// Stores the caller's set itself, so later changes to that set show through this field.
		_dependencyValues = dependencyValues;
	}
	
}
