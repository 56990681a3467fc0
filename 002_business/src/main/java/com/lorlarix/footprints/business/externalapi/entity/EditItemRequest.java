/*
 * Carries the input for editing an item of any type, addressed by its definition id and item id.
 * It also holds the field values and assignees to apply and inherits the submitter from Request.
 * It holds no type-specific fields, unlike the ticket, contact and CI edit requests.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Edits an item of any type.
 */
public class EditItemRequest extends Request {

	private Long _itemDefinitionId;
	private Long _itemId;
	private ItemFieldsList _itemFields;
	private ValuesList _assignees;

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}

	public Long getItemId() {
		return _itemId;
	}

	public void setItemId(Long itemId) {
		_itemId = itemId;
	}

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
