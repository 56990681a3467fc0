/*
 * Describes a database index by schema, table and index name, together with its columns. The two
 * constants are query names, given as plain strings, for looking up an index by schema and table
 * and for finding an index in a catalog.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.List;

public class SearchIndex implements DomainObject {

	private static final long serialVersionUID = 23762145598803656L;
	
	public static final String GET_SEARCH_INDEX_BY_SCHEMA_AND_TABLE = "SearchIndex.findBySchemaAndTable";
	public static final String FIND_INDEX_IN_PG_CATALOG = "SearchIndex.findIndexInPgCatalog";

	private Long _id;
	private String _schemaName;
	private String _tableName;
	private String _indexName;
	private List<SearchIndexColumn> _columns;
	
	@Override
	public Long getId() {
		return _id;
	}
	/**
	 * Private, so no outside caller can set the id through a method.
	 */
	private void setId(Long id) {
		_id= id;
	}
	public String getSchemaName() {
		return this._schemaName;
	}
	public void setSchemaName(String schemaName) {
		_schemaName = schemaName;
	}
	public String getTableName() {
		return this._tableName;
	}
	public void setTableName(String tableName) {
		_tableName = tableName;
	}
	public String getIndexName() {
		return this._indexName;
	}
	public void setIndexName(String indexName) {
		_indexName = indexName;
	}
	public List<SearchIndexColumn> getColumns() {
		return _columns;
	}
	public void setColumns(List<SearchIndexColumn> columns) {
		_columns = columns;
	}
}
