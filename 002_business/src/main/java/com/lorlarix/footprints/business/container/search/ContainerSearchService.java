/*
 * Declares the search operations over container items, each returning a SearchResult: from a set
 * of Long ids and a search value, from a SearchQuery object, or from a saved query's id. It also
 * lists saved SearchQuery objects, in three ways: by return item type, with paging, or through a
 * QueryExecutionCriteria for analytics. It can also turn a saved query into native query text. The
 * Raw variants take no GridParameters, while their counterparts take grid settings along with the
 * query.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ContainerSearchService {

	/**
	 * recordsPerItem is an int cap applied per item, isGlobalSearch is a plain flag, and
	 * constraint says how searchValue is matched.
	 */
	SearchResult executeByItems(Set<Long> itemsToSearch, String searchValue, ConstraintType constraint, int recordsPerItem, boolean isGlobalSearch, GridParameters gridParameters);

	SearchResult executeRaw(SearchQuery searchQuery);

	SearchResult executeBySearchQueryId(Long id, GridParameters gridParameters);

	SearchResult executeBySearchQueryIdRaw(Long id);

	List<SearchQuery> getSearchQueriesByReturnItemTypeId(Long returnItemTypeId, Boolean isShared, Long userId);

	/**
	 * limit and start are int bounds, sortOrder maps a name to an OrderType, and withRecompile is
	 * passed as a flag.
	 */
	List<SearchQuery> getSearchQueriesAccessibleForUser(boolean withRecompile, int limit, int start, Map<String, OrderType> sortOrder);

	List<SearchQuery> getSearchQueriesAccessibleForUserForAnalytics(QueryExecutionCriteria queryExecutionCriteria);

	/**
	 * Searches across one link type in one Directionality; checkedLimit is an int limit and
	 * withoutTotal a flag.
	 */
	SearchResult executeQueryForLinkedTo(int checkedLimit, Directionality direction, LinkTypeDefinitionVersion linkTypeVersion, GridParameters gridParameters, ItemDefinitionVersion itemDefVer, List<SearchCriteriaCondition> conditions, List<FieldQueryConditionInfo> fieldValues, Long activeItemId, Long dynamicItemId, Set<ItemDefinitionVersion> allAssociatedItems, boolean withoutTotal);

	/**
	 * Returns text, not a SearchResult, for the saved query with the given id.
	 */
	String compileToNativeQueryForServiceAnalytics(Long id);

}
