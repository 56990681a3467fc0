/*
 * Serializable holder of a component's saved layout: a list of column entries plus sort and group
 * lists, each starting as an empty list, so the getters return a list until a setter is given
 * null.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class UiComponentStateValue implements Serializable {

    private static final long serialVersionUID = -4415312551289557392L;

	/**
	 * _columns is final and setColumns appends to it. Calling setColumns twice therefore
	 * accumulates entries, and passing null throws NullPointerException. setSort and setGroup
	 * instead replace the whole list reference.
	 */
	private final List<StateColumn> _columns = Lists.newArrayList();

    private List<StateSortAndGroup> _sort = Lists.newArrayList();

    private List<StateSortAndGroup> _group = Lists.newArrayList();
	
	public UiComponentStateValue(){
	}

	public List<StateColumn> getColumns() {
		return _columns;
	}

	public List<StateSortAndGroup> getSort() {
		return _sort;
	}

	public List<StateSortAndGroup> getGroup() {
		return _group;
	}

	public void setColumns( List<StateColumn> columns ) {
		this._columns.addAll( columns );
	}

	public void setSort( List<StateSortAndGroup> sort ) {
		this._sort = sort;
	}

	public void setGroup( List<StateSortAndGroup> group ) {
		this._group = group;
	}
	

}
