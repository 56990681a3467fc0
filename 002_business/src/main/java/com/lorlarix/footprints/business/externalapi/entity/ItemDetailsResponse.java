/*
 * Returns one item's field values and its assignees. Both start null, so a response with nothing
 * set has neither list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * The fields and assignees of an item.
 */
public class ItemDetailsResponse {

	private ItemFieldsList _itemFields;
	private ValuesList _assignees;

	public ItemFieldsList getItemFields() {
		return _itemFields;
	}

	public void setItemFields(ItemFieldsList itemFields) {
		_itemFields = itemFields;
	}

	public ValuesList getAssignees() {
		return _assignees;
	}

	public void setAssignees(ValuesList assignees) {
		_assignees = assignees;
	}
}
