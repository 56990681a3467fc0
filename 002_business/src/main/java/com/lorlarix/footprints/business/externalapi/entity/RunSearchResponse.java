package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a search found.
 */
public class RunSearchResponse {

	private List<SearchRow> _items = new ArrayList<>();

	public List<SearchRow> getItems() {
		return _items;
	}

	public void setItems(List<SearchRow> items) {
		_items = items;
	}
}
