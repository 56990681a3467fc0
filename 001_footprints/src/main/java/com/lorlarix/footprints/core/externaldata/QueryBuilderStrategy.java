package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.search.query.SearchQuery;

/**
 * Interface to implement various strategies to build query based with the provided SearchQuery.
 */
public interface QueryBuilderStrategy {
	/**
	 * Builds a query for a provided strategy.
	 *
	 * @param dataSourceDefinitionVersion The data source definition version.
	 * @param advancedSearchQuery The advanced search query.
	 * @return a well formatted query.
	 */
	public String buildQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery);

	/**
	 * Builds a find all query.
	 *
	 * @param dataSourceDefinitionVersion The data source definition version.
	 * @return a well formatted find all query.
	 */
	public String buildFindAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion);
	
	/**
	 * Builds a query that tells how many results will come from the query.
	 *
	 * @param dataSourceDefinitionVersion The data source definition version.
	 * @param advancedSearchQuery The advanced search query.
	 * @return a well formatted count all query.
	 */
	public String buildCountAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery);
}
