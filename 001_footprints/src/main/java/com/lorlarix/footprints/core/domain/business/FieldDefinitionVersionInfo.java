/*
 * Holds a detached, serializable summary of one field for lists that span several items: its
 * internal and external names, control and data types, its possible values, and the id of the item
 * definition version it came from. The names and types are fixed by the constructor, except the
 * external name, which can be replaced later with setExternalName. The item definition version id
 * is set separately, and the value list is filled through its getter.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A field as shown across several items: its names, types, the values it can take and the item
 * definition it was taken from.
 */
public class FieldDefinitionVersionInfo implements Serializable
{
	private static final long serialVersionUID = 3020457794460413167L;

	private String _internalName;
	private String _externalName;
	private FieldType _fieldType;
	private LogicalDataType _logicalDataType;
	/**
	 * Null until setItemDefinitionVersionId is called; the constructor leaves it unset.
	 */
	private Long _itemDefinitionVersionId;
	/**
	 * Starts empty and is never replaced, so a summary has no values until a caller adds them to
	 * this list.
	 */
	private List<ValueDefinitionVersion> _valueDefinitions = new ArrayList<ValueDefinitionVersion>();

	public FieldDefinitionVersionInfo(final String internalName, final String externalName, final FieldType fieldType,
			final LogicalDataType logicalDataType) {
		_internalName = internalName;
		_externalName = externalName;
		_fieldType = fieldType;
		_logicalDataType = logicalDataType;
	}

	public String getInternalName() {
		return _internalName;
	}

	public String getExternalName() {
		return _externalName;
	}

	public void setExternalName(final String externalName) {
		_externalName = externalName;
	}

	public FieldType getFieldType() {
		return _fieldType;
	}

	public LogicalDataType getLogicalDataType() {
		return _logicalDataType;
	}

	public Long getItemDefinitionVersionId() {
		return _itemDefinitionVersionId;
	}

	public void setItemDefinitionVersionId(final Long itemDefinitionVersionId) {
		_itemDefinitionVersionId = itemDefinitionVersionId;
	}

	/**
	 * Returns the internal list itself, so adding to the result changes this object; this is how
	 * the values are filled in.
	 */
	public List<ValueDefinitionVersion> getValueDefinitions() {
		return _valueDefinitions;
	}
}
