/*
 * Wraps the saved Search entries in a list that starts empty. The getter returns the live list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved searches.
 */
public class SearchesResponse {

	private List<Search> _searches = new ArrayList<>();

	public List<Search> getSearches() {
		return _searches;
	}

	public void setSearches(List<Search> searches) {
		_searches = searches;
	}
}
