package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Lists the saved searches, optionally for one item type.
 */
public class ListSearchesRequest extends Request {

	private String _itemTypeName;

	public String getItemTypeName() {
		return _itemTypeName;
	}

	public void setItemTypeName(String itemTypeName) {
		_itemTypeName = itemTypeName;
	}
}
