package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

/**
 * ExternalDataServiceException is named as the default exception type by a class-name string, so a
 * rename of that class must be copied here by hand. Of the three generateSqlSelectAndFromClause
 * overloads, a call with only a definition version resolves to the one-argument form. The alias
 * flag exists only on the varargs form, which may also be called with no column names.
 */
@DefaultServiceException("com.lorlarix.footprints.core.externaldata.ExternalDataServiceException")
public interface ExternalDataService extends ApplicationService {
	/**
	 * Runs the search query against the data source of the given definition version. orderFields
	 * lists sort columns in priority order. Unlike findAll, which pages with startIndex and
	 * maxRows, this method only switches paging on or off.
	 */
	public List<ExternalObject> executeQuery(ExternalDataSourceDefinitionVersion definitionVersion, SearchQuery searchQuery, List<OrderField> orderFields, boolean doPaging);

	/**
	 * Gets the list of field names of the schema
	 * 
	 * @param definitionVersion the definition
	 * @return the list of columns
	 */
	public List<String> getSchema(ExternalDataSourceDefinitionVersion definitionVersion);

	/**
	 * Finds all the information of the external system
	 * 
	 * @param definitionVersion the definition
	 * @param startIndex the start point in the result
	 * @param maxRows the maximum number of rows to be retrieved
	 * @return a list of external object
	 */
	public List<ExternalObject> findAll(ExternalDataSourceDefinitionVersion definitionVersion, int startIndex, int maxRows);

	/**
	 * Gets tables and views for a specified external data source
	 *
	 * @param definitionVersion the connection definition version of the external data source
	 * @return a list of table and view names
	 */
	public List<String> getTablesAndViews(ExternalDBConnectionDefinitionVersion definitionVersion);

	/**
	 * Counts the number of items for a given definition and query, expects a exception to be thrown
	 */
	public int countAllWithException(ExternalDataSourceDefinitionVersion definitionVersion, SearchQuery searchQuery);

	/**
	 * Counts the number of items for a given definition and query, doesn't expects any exception to be thrown
	 */
	public int countAllWithoutException(ExternalDataSourceDefinitionVersion definitionVersion, SearchQuery searchQuery);

	/**
	 * Gets ODBC data sources
	 *
	 * @return a list of ODBC data source strings
	 */
	public List<String> getOdbcSources(ExternalDBConnectionDefinitionVersion definitionVersion);

	/**
	 * Tests connectivity to a specified external data connection
	 *
	 * @param definitionVersion the external connection definition version information
	 * @return a list of messages passed during connection attempt
	 */
	public List<String> testConnection(ExternalDBConnectionDefinitionVersion definitionVersion);

	/**
	 * Creates an SQL statement with a SELECT and FROM clause containing the
	 * Table name and schema matching the provided Tool State version
	 *
	 * @param definitionVersion a connection definition version
	 * @return an SQL statement as a String
	 */
	public String generateSqlSelectAndFromClause(ExternalDBConnectionDefinitionVersion definitionVersion);

	/**
	 * Creates an SQL statement with a SELECT and FROM clause containing the
	 * Table name and schema matching the provided Tool State version
	 *
	 * @param definitionVersion a connection definition version
	 * @param useAliases use aliases on field names
	 * @param columnNames any number of column name strings to append to the select statement
	 * @return an SQL statement as a String
	 */
	public String generateSqlSelectAndFromClause(ExternalDBConnectionDefinitionVersion definitionVersion, boolean useAliases, String ... columnNames);

	/**
	 * Creates an SQL statement with a SELECT and FROM clause containing the
	 * Table name and schema matching the provided Tool State version
	 *
	 * @param definitionVersion a connection definition version
	 * @param columnNames a List of column name Strings to append to the select statement
	 * @return an SQL statement as a String
	 */
	public String generateSqlSelectAndFromClause(ExternalDBConnectionDefinitionVersion definitionVersion, List<String> columnNames);

	/**
	 * Gets LogicalDataType equivalent to actual field data type.
	 * 
	 * @param fieldName the field name
	 * @param dataSourceDefinitionVersion the external data source definition version
	 * @return the data type of specified field
	 */
	public LogicalDataType getDataTypeOfField(String fieldName, ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion);
}
