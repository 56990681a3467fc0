/*
 * Holds three boxed Long ids of one item record: its own id, its definition id and its definition
 * version id. No constructor assigns them, so each is null until its setter is called.
 */
package com.lorlarix.footprints.business.container.dynamicitem.analysis;

/**
 * A node of the impact-analysis tree: one item record.
 */
public class ItemInfo {

	private Long _dynamicItemId;

	private Long _itemDefinitionId;

	private Long _itemDefinitionVersionId;

	public Long getDynamicItemId() {
		return _dynamicItemId;
	}

	public void setDynamicItemId(Long dynamicItemId) {
		_dynamicItemId = dynamicItemId;
	}

	public Long getItemDefinitionId() {
		return _itemDefinitionId;
	}

	public void setItemDefinitionId(Long itemDefinitionId) {
		_itemDefinitionId = itemDefinitionId;
	}

	public Long getItemDefinitionVersionId() {
		return _itemDefinitionVersionId;
	}

	public void setItemDefinitionVersionId(Long itemDefinitionVersionId) {
		_itemDefinitionVersionId = itemDefinitionVersionId;
	}

}
