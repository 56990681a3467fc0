/*
 * JSON-mapped form of a component's layout state, holding columns, a sort list and a single group
 * entry. Unknown JSON properties are ignored during deserialization instead of failing it.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UiComponentStateValueDto implements Serializable {

	private static final long serialVersionUID = -4415312551289557392L;

	private final List<StateColumnDto> _columns = Lists.newArrayList();

	private List<StateSortAndGroupDto> _sort = Lists.newArrayList();

	/**
	 * Unlike in UiComponentStateValue, group is one object here, created empty so getGroup returns
	 * non-null unless setGroup is given null.
	 */
	private StateSortAndGroupDto _group = new StateSortAndGroupDto();
	
	public UiComponentStateValueDto(){
		
	}

	public List<StateColumnDto> getColumns() {
		return _columns;
	}

	public List<StateSortAndGroupDto> getSort() {
		return _sort;
	}

	public StateSortAndGroupDto getGroup() {
		return _group;
	}

	/**
	 * Tells Jackson to build an ArrayList of StateColumnDto for this property. The result is
	 * appended to the final _columns list, so a second call adds to the earlier columns rather
	 * than replacing them.
	 */
	@JsonDeserialize(as=ArrayList.class, contentAs = StateColumnDto.class)
	public void setColumns(List<StateColumnDto> columns) {
		this._columns.addAll( columns );
	}

	/**
	 * Tells Jackson to build an ArrayList of StateSortAndGroupDto, which then replaces the current
	 * sort list outright.
	 */
	@JsonDeserialize(as=ArrayList.class, contentAs = StateSortAndGroupDto.class)
	public void setSort(List<StateSortAndGroupDto> sort) {
		this._sort = sort;
	}

	public void setGroup(StateSortAndGroupDto group) {
		this._group = group;
	}

}
