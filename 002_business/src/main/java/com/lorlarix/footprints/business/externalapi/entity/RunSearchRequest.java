/*
 * Carries the id of the saved search to run, plus the submitter inherited from Request.
 */
package com.lorlarix.footprints.business.externalapi.entity;

/**
 * Runs a saved search.
 */
public class RunSearchRequest extends Request {

	private Long _searchId;

	public Long getSearchId() {
		return _searchId;
	}

	public void setSearchId(Long searchId) {
		_searchId = searchId;
	}
}
