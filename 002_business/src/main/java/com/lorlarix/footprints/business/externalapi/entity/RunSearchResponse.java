package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * The items a search found.
 * Its XML type is named after the class: the default name would be that of the SOAP wrapper element of the
 * operation of the same name.
 */
@XmlType(name = "RunSearchResponse")
public class RunSearchResponse {

	private List<SearchRow> _items = new ArrayList<>();

	public List<SearchRow> getItems() {
		return _items;
	}

	public void setItems(List<SearchRow> items) {
		_items = items;
	}
}
