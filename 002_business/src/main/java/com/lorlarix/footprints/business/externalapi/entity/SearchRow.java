/*
 * Describes one item found by a search. It carries the ids and names of the item's container
 * definition and item definition, the item id, and the item's field values and assignees. That is
 * enough to address the item in later edit or detail requests without another lookup. All members
 * are nullable and unchecked.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * An item a search found, with its definitions, fields and assignees.
 */
public class SearchRow {

	/**
	 * The container and item definitions are each given by both an id and a name, so a caller can
	 * display them without another request.
	 */
	private Long _containerDefinitionId;
	private String _containerDefinitionName;
	private Long _itemDefinitionId;
	private String _itemDefinitionName;
	private Long _itemId;
	/**
	 * This holds the same field-value shape as ItemDetailsResponse, so rows and detail responses
	 * can share handling code.
	 */
	private ItemFieldsList _itemFields;
	private ValuesList _assignees;

	public Long getContainerDefinitionId() {
		return _containerDefinitionId;
	}

	public void setContainerDefinitionId(Long containerDefinitionId) {
		_containerDefinitionId = containerDefinitionId;
	}

	public String getContainerDefinitionName() {
		return _containerDefinitionName;
	}

	public void setContainerDefinitionName(String containerDefinitionName) {
		_containerDefinitionName = containerDefinitionName;
	}

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}

	public String getItemDefinitionName() {
		return _itemDefinitionName;
	}

	public void setItemDefinitionName(String itemDefinitionName) {
		_itemDefinitionName = itemDefinitionName;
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
