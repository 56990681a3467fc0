/*
 * Answers searches for the LDAP, SALESFORCE and EXTERNAL_DATABASE sources after registering itself
 * with the core SearchService under those names. Only a query's first item query is used. Its
 * external data source definition id is resolved to the active version, and ExternalDataService
 * then returns the matching objects and a separate total count. Each object becomes a RowData
 * tagged with the item query's meta id, with values that look numeric turned into Long.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.externaldata.ExternalDataService;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchProvider;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component("externalDataSearchProvider")
public class ExternalDataSearchProvider implements SearchProvider {

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	@Autowired
	private SearchService _searchService;

	public ContainerDefinitionService getContainerDefinitionService() {
		return _containerDefinitionService;
	}

	public void setContainerDefinitionService(ContainerDefinitionService containerDefinitionService) {
		this._containerDefinitionService = containerDefinitionService;
	}

	public SearchService getSearchService() {
		return _searchService;
	}

	public void setSearchService(SearchService searchService) {
		this._searchService = searchService;
	}

	/**
	 * Fetched from the Spring application context on every call instead of being injected.
	 */
	protected ExternalDataService getExternalDataService() {
		ApplicationContext ctx = CoreSpringContext.getApplicationContext();
		return ctx.getBean(ExternalDataService.class);
	}

	/**
	 * Runs after autowiring, so _searchService is already set when this instance is registered for
	 * the three source names.
	 */
	@PostConstruct
	private void registerProviders() {
		_searchService.addProvider(SearchSource.LDAP.name(), this);
		_searchService.addProvider(SearchSource.SALESFORCE.name(), this);
		_searchService.addProvider(SearchSource.EXTERNAL_DATABASE.name(), this);
	}

	@Override
	public SearchResult execute(SearchQuery searchQuery) {

		// A null query or one with no item queries yields an empty result with total 0, and the
		// external service is never called.
		if (searchQuery == null || CollectionUtils.isEmpty(searchQuery.getItemQueries())) {

			SearchResult searchResult = new SearchResult();
			searchResult.setTotal(0L);
			return searchResult;
		}

		// Any item queries after the first are ignored.
		ItemQuery itemQuery = searchQuery.getItemQueries().get(0);
		ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion = findExternalDataSourceDefinitionVersionFromItemQuery(itemQuery);

		List<ExternalObject> resultList = getExternalDataService().executeQuery(externalDataSourceDefinitionVersion, searchQuery, null, true);
		int count = getExternalDataService().countAllWithoutException(externalDataSourceDefinitionVersion, searchQuery);

		return buildSearchResultFromExternalObjectList(resultList, count, itemQuery.getMetaId());
	}

	@Override
	public SearchResult executeWithoutTotal(SearchQuery searchQuery) {
		// Still computes a total, because it simply delegates to execute.
		return execute(searchQuery);
	}

	protected ExternalDataSourceDefinitionVersion findExternalDataSourceDefinitionVersionFromItemQuery(ItemQuery itemQuery) {
		return (ExternalDataSourceDefinitionVersion) (Object) _containerDefinitionService
				.findActiveVersionByDefinitionId(itemQuery.getExternalDataSourceDefinition().getId());
	}

	/**
	 * Builds one row per external object, with values in the iteration order of its field-value
	 * map. Values whose text passes RegexpUtils.isNotNullNumber are parsed to Long, and callers in
	 * this code cast a row's first value to Long.
	 */
	protected SearchResult buildSearchResultFromExternalObjectList(List<ExternalObject> externalObjectList, int count, Long metaId) {
		SearchResult searchResult = new SearchResult();
		searchResult.setTotal(count);
		searchResult.setIsConnectedToExternalSource(true);

		for (ExternalObject extObject : externalObjectList) {
			RowData rowData = new RowData();
			rowData.setMetaId(metaId);

			for (Object obj : extObject.getExternalFieldValuesByDefinitionGuid().values()) {
				if (obj != null && RegexpUtils.isNotNullNumber(obj.toString())) {
					rowData.getRowValues().add(Long.parseLong(obj.toString()));
				} else {
					rowData.getRowValues().add(obj);
				}
			}

			// Also keeps the whole map so values can still be read by definition guid.
			rowData.setExternalFieldValuesByDefinitionGuid(extObject.getExternalFieldValuesByDefinitionGuid());

			searchResult.getRowsData().add(rowData);
		}
		return searchResult;
	}

	@Override
	public String compileToNativeQuery(SearchQuery searchQuery) {
		NopUtils.unused(searchQuery);
		throw new UnsupportedOperationException();
	}

	@Override
	public long count(SearchQuery searchQuery) {
		NopUtils.unused(searchQuery);
		return 0L;
	}

}
