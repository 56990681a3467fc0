package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Lists the quick templates of an item definition.
 */
public class ListQuickTemplatesRequest extends Request {

	private Long _itemDefinitionId;

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}
}
