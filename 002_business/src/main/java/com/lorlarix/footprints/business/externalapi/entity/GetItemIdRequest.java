/*
 * Carries the input for resolving an item number, which is held as a string, to an item id within
 * one item definition.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Finds the id of an item by its number.
 */
public class GetItemIdRequest extends Request {

	private Long _itemDefinitionId;
	private String _itemNumber;

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}

	public String getItemNumber() {
		return _itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		_itemNumber = itemNumber;
	}
}
