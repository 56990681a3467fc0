package com.lorlarix.footprints.business.externalapi.entity;

import javax.xml.bind.annotation.XmlType;

/**
 * A saved search.
 * Its XML type is named after the class: the default name would be that of the SOAP wrapper element of the
 * operation of the same name.
 */
@XmlType(name = "Search")
public class Search {

	private Long _searchId;
	private String _searchName;
	private String _searchDescription;
	private String _searchType;

	public Long getSearchId() {
		return _searchId;
	}

	public void setSearchId(Long searchId) {
		_searchId = searchId;
	}

	public String getSearchName() {
		return _searchName;
	}

	public void setSearchName(String searchName) {
		_searchName = searchName;
	}

	public String getSearchDescription() {
		return _searchDescription;
	}

	public void setSearchDescription(String searchDescription) {
		_searchDescription = searchDescription;
	}

	public String getSearchType() {
		return _searchType;
	}

	public void setSearchType(String searchType) {
		_searchType = searchType;
	}
}
