package com.lorlarix.footprints.business.externalapi.entity;

/**
 * A saved search.
 */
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
