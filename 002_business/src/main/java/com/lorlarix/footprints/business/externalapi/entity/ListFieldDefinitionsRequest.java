package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Lists the fields of an item definition.
 */
public class ListFieldDefinitionsRequest extends Request {

	private Long _itemDefinitionId;

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}
}
