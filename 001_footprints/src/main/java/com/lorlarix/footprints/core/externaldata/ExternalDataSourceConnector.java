package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.List;

/**
 * Order and paging are set on the connector through setOrder and setDoPaging instead of being
 * passed to executeQuery. They are state on the instance and carry over to later calls on the same
 * connector. Check supportsFindAllOperation and supportsGetByFieldOperation before relying on
 * those operations. The query string of executeQuery may be null.
 */
public interface ExternalDataSourceConnector {
	/**
	 * Connect to external database/LDAP data source and get the field names which
	 * describe the schema of external source.
	 * 
	 * @return the list of obtained field names.
	 */
	public List<String> getSchema();

	/**
	 * Returns the list of external objects converted from data of external database or LDAP data source.
	 * 
	 * @param mappingDefinitionVersion The mapping definition version.
	 * @param query the query containing the filters defined by the user, might be null.
	 * @param advancedSearchQuery The query, should not be null.
	 * 
	 * @return the converted list of data.
	 */
	public List<ExternalObject> executeQuery(ExternalMappingDefinitionVersion mappingDefinitionVersion, String query, SearchQuery advancedSearchQuery);

	/**
	 * Returns true if external data source connector supports findAll operation.
	 */
	public boolean supportsFindAllOperation();

	/**
	 * Returns true if external data source connector supports getByField operation.
	 */
	public boolean supportsGetByFieldOperation();

	/**
	 * Returns the number of items
	 * @param mappingDefinitionVersion the mapping definition version
	 * @param selectString the select string
	 * @return the number of items
	 */
	public int countAll(ExternalMappingDefinitionVersion mappingDefinitionVersion, String selectString);

	/**
	 * Sets list of order fields
	 * @param orderField the order
	 */
	public void setOrder(List<OrderField> orderField);

	/**
	 * Returns list of order fields
	 * @return the order
	 */
	public List<OrderField> getOrder();

	/**
	 * 	Returns the doPaging
	 */
	public boolean getDoPaging();

	/**
	 * Sets doPaging
	 * @param doPaging whether paging is done
	 */
	public void setDoPaging(boolean doPaging);
}
