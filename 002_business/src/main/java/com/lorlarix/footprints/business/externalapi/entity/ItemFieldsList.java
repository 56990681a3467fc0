/*
 * Wraps the ItemField entries of an item in a list that starts empty. The getter returns the live
 * list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields of an item.
 */
public class ItemFieldsList {

	private List<ItemField> _itemFields = new ArrayList<>();

	public List<ItemField> getItemFields() {
		return _itemFields;
	}

	public void setItemFields(List<ItemField> itemFields) {
		_itemFields = itemFields;
	}
}
