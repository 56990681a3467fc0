/*
 * SOAP request entity for a new item: its item definition id, its field values, optional assignees
 * and an optional quick template id, all null until set.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Creates an item of any type.
 */
public class CreateItemRequest extends Request {

	private Long _itemDefinitionId;
	private ItemFieldsList _itemFields;
	private ValuesList _assignees;
	/**
	 * A Long, so leaving out the template leaves this null rather than 0.
	 */
	private Long _quickTemplateId;

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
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

	public Long getQuickTemplateId() {
		return _quickTemplateId;
	}

	public void setQuickTemplateId(Long quickTemplateId) {
		_quickTemplateId = quickTemplateId;
	}
}
