/*
 * Holds one page of items as an ArrayList, together with the criteria that selected them and a
 * separately stored total record count, from which the last page number is computed.
 */
package com.lorlarix.footprints.business.calendar.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list implemented with an ArrayList as backing object.
 */
public class ArrayPagedList<T, S extends Enum> extends ArrayList<T> implements PagedList<T, S> {
	
	private static final long serialVersionUID = 6187639286817091951L;
	private int _total;
	/**
	 * Not serialized, so it is null after deserialization until setPageCriteria is called.
	 */
	private transient PageCriteria<S> _pageCriteria;
	
	public ArrayPagedList(PageCriteria<S> pageCriteria, List<T> list) {
		super(list);
		// Here the total is the list size, which fits only when the list holds every matching
		// record.
		_total = list.size();
		_pageCriteria = pageCriteria;
	}
	
	public ArrayPagedList(PageCriteria<S> pageCriteria, List<T> list, int total) {
		super(list);
		_pageCriteria = pageCriteria;
		_total = total;
	}

	public PageCriteria<S> getPageCriteria() {
		return _pageCriteria;
	}

	public int getTotal() {
		return _total;
	}

	public void setTotal(int total) {
		_total = total;
	}

	public int getLastPageNumber() {

		// a page size of -1 means everything is on one page
		if (_pageCriteria.getPageSize() == -1) {
			return 1;
		}
		
    	// determine how many pages there are
        int result = getTotal() / getPageCriteria().getPageSize();
        // Rounds the division up: a total of 25 with page size 10 gives 2 remainder 5, so 3 pages;
        // a total of 0 gives 0.
        if (getTotal() % getPageCriteria().getPageSize() > 0) {
        	result++;
        }
        
    	return result;
	}	

	public void setPageCriteria(PageCriteria<S> pageCriteria) {
		_pageCriteria = pageCriteria;
	}

	public List<T> getList() {
		// Returns this object itself, so changes made through the result change this list.
		return this;
	}

	public void setList(List<T> items) {
		// Replaces the contents but leaves the stored total unchanged.
		this.clear();
		this.addAll(items);
	}

	@Override
    public boolean equals(Object o) {
    	return super.equals(o);
    }

	@Override
    public int hashCode() {
    	return super.hashCode();
    }	
}
