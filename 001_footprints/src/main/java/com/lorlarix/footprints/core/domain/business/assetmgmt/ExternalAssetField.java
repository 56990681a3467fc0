/*
 * Plain mutable holder for one asset field: an id, a name, a column name, an attribute type, an
 * optional enum name, a position and a current value. The Long id is what the DomainObject
 * contract reads through getId; the other accessors store and return what they are given, with no
 * validation or defaults.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
*
* ExternalAssetField
*
* Represents a field in an Asset that is synchronized with an Asset external resource
* 
*/
public class ExternalAssetField implements DomainObject {

	private static final long serialVersionUID = 7924831992903192267L;

	private Long _id;
	private String _name;
	private String _columnName;
	private String _attributeType;
	private String _enumName;
	private Integer _order;
	/**
	 * Held as Object, so readers must cast it to match the attribute type they expect; nothing
	 * here keeps the two consistent.
	 */
	private Object _value;

	/**
	 * Satisfies the DomainObject contract; it returns null until setId is called.
	 */
	@Override
	public Long getId() {
		return _id;
	}
	public void setId(Long id) {
		this._id = id;
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	
	public String getColumnName() {
		return _columnName;
	}
	public void setColumnName(String columnName) {
		this._columnName = columnName;
	}
	
	public String getAttributeType() {
		return _attributeType;
	}
	public void setAttributeType(String attributeType) {
		this._attributeType = attributeType;
	}
	
	public String getEnumName() {
		return _enumName;
	}
	public void setEnumName(String enumName) {
		this._enumName = enumName;
	}
	
	public Integer getOrder() {
		return _order;
	}
	public void setOrder(Integer order) {
		this._order = order;
	}
	
	public Object getValue() {
		return _value;
	}
	public void setValue(Object value) {
		this._value = value;
	}

}
