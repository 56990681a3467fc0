package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.List;

/**
 * The order and paging state that every connector keeps, the operations they all support, and the page
 * bounds of a search query.
 */
public abstract class BaseExternalDataSourceConnector implements ExternalDataSourceConnector {

	private List<OrderField> _order;
	private boolean _doPaging;

	@Override
	public void setOrder(List<OrderField> order) {
		_order = order;
	}

	@Override
	public List<OrderField> getOrder() {
		return _order;
	}

	@Override
	public boolean getDoPaging() {
		return _doPaging;
	}

	@Override
	public void setDoPaging(boolean doPaging) {
		_doPaging = doPaging;
	}

	/**
	 * Every connector (JDBC, LDAP, Salesforce) reads all rows and rows by a field.
	 */
	@Override
	public boolean supportsFindAllOperation() {
		return true;
	}

	@Override
	public boolean supportsGetByFieldOperation() {
		return true;
	}

	/**
	 * The first row to return: the query's start, when paging is on.
	 */
	protected long getFirstRow(SearchQuery searchQuery) {
		if (!_doPaging || searchQuery == null || searchQuery.getStartFrom() == null) {
			return 0L;
		}
		return searchQuery.getStartFrom();
	}

	/**
	 * The most rows to return: the query's limit, when paging is on; else Long.MAX_VALUE.
	 */
	protected long getMaxRows(SearchQuery searchQuery) {
		if (!_doPaging || searchQuery == null || searchQuery.getLimit() == null) {
			return Long.MAX_VALUE;
		}
		return searchQuery.getLimit();
	}

	/**
	 * The external names of the order fields, whose column names are mapped source names.
	 */
	protected String findOrderColumn(ExternalMappingDefinitionVersion mappingDefinitionVersion, OrderField orderField) {
		return ExternalQueryConditionWriter.findSourceName(mappingDefinitionVersion, orderField.getColumnName());
	}
}
