/*
 * Persistent record tying a dynamic table script id to an item definition id with a creation
 * timestamp. It also holds the names of the two named queries that look such records up by item
 * definition or by script. Every field is a nullable reference set through a plain setter.
 */
package com.lorlarix.footprints.core.domain;

import java.util.Calendar;

public class DynamicTableScriptHistory implements DomainObject {

	private static final long serialVersionUID = -482004816205425579L;
	
	public static final String FIND_BY_ITEM_DEFINITION_ID = "DynamicTableScriptHistory.findByItemDefinitionId";
	public static final String FIND_BY_DYNAMIC_TABLE_SCRIPT_ID = "DynamicTableScriptHistory.findByDynamicTableScriptId";

	private Long _id;
	private Long _dynamicTableScriptId;
	private Long _itemDefinitionId;
	/**
	 * Kept as a mutable Calendar reference; the getter returns the same object, so changing that
	 * object alters this record.
	 */
	private Calendar _createDate;
	
	@Override
	public Long getId() {
		return _id;
	}
	public void setId(Long id) {
		this._id = id;
	}
	public Long getDynamicTableScriptId() {
		return _dynamicTableScriptId;
	}
	public void setDynamicTableScriptId(Long dynamicTableScriptId) {
		this._dynamicTableScriptId = dynamicTableScriptId;
	}
	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}
	public void setItemDefinitionId(Long itemDefinitionId) {
		this._itemDefinitionId = itemDefinitionId;
	}
	public Calendar getCreateDate() {
		return _createDate;
	}
	public void setCreateDate(Calendar date) {
		this._createDate = date;
	}
	
}
