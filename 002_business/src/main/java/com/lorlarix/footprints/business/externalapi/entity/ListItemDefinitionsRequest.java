/*
 * Carries the input for listing the item definitions of one container definition. The subtype name
 * is optional and stays null when no filter is set.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Lists the item definitions of a container, optionally of one subtype.
 */
public class ListItemDefinitionsRequest extends Request {

	private Long _containerDefinitionId;
	private String _itemSubtypeName;

	public Long getContainerDefinitionId() {
		return _containerDefinitionId;
	}

	public void setContainerDefinitionId(Long containerDefinitionId) {
		_containerDefinitionId = containerDefinitionId;
	}

	public String getItemSubtypeName() {
		return _itemSubtypeName;
	}

	public void setItemSubtypeName(String itemSubtypeName) {
		_itemSubtypeName = itemSubtypeName;
	}
}
