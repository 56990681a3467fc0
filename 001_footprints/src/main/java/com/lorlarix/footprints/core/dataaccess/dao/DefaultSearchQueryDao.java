package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.SearchQueryDao;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;

/**
 * Saved searches. Their item queries are kept as XML, so the restriction to item definitions
 * is applied to the loaded queries: a query is accessible when all its item definitions are.
 */
@Repository("searchQueryDao")
public class DefaultSearchQueryDao extends DefaultBaseDao<SearchQuery> implements SearchQueryDao {

	public DefaultSearchQueryDao() {
		super(SearchQuery.class);
	}

	@Override
	public List<SearchQuery> findAccessibleForUser(Long userId, Set<Long> itemDefinitionIds, QueryExecutionCriteria queryExecutionCriteria) {
		return page(findAccessible(userId, itemDefinitionIds, false), queryExecutionCriteria);
	}

	@Override
	public List<SearchQuery> findAccessibleForUserForAnalytics(Long userId, Set<Long> itemDefinitionIds, QueryExecutionCriteria queryExecutionCriteria) {
		return page(findAccessible(userId, itemDefinitionIds, true), queryExecutionCriteria);
	}

	/**
	 * The queries made by the user or shared, over the given item definitions only (all when
	 * null), by name.
	 */
	public List<SearchQuery> findAccessible(Long userId, Set<Long> itemDefinitionIds, boolean forAnalyticsOnly) {
		List<SearchQuery> accessible = new ArrayList<SearchQuery>();
		for (SearchQuery query : this.<SearchQuery> executeNamedQuery(SearchQuery.GET_SEARCH_QUERIES_FOR_USER, new QueryParameter("userId", userId))) {
			if ((!forAnalyticsOnly || Boolean.TRUE.equals(query.getIncludeInServiceAnalytics())) && isOver(query, itemDefinitionIds)) {
				accessible.add(query);
			}
		}
		Collections.sort(accessible, new Comparator<SearchQuery>() {
			@Override
			public int compare(SearchQuery first, SearchQuery second) {
				return first.getName().compareToIgnoreCase(second.getName());
			}
		});
		return accessible;
	}

	/**
	 * Whether all item queries of the query are over the given item definitions (any when null).
	 */
	public static boolean isOver(SearchQuery query, Set<Long> itemDefinitionIds) {
		if (itemDefinitionIds == null) {
			return true;
		}
		for (ItemQuery itemQuery : query.getItemQueries()) {
			if (!itemDefinitionIds.contains(itemQuery.getDefinitionId())) {
				return false;
			}
		}
		return true;
	}

	private static List<SearchQuery> page(List<SearchQuery> queries, QueryExecutionCriteria criteria) {
		if (criteria == null) {
			return queries;
		}
		int first = Math.min(Math.max(criteria.getFirstResult(), 0), queries.size());
		int last = criteria.getMaxQueryResults() > 0 ? Math.min(queries.size(), first + criteria.getMaxQueryResults()) : queries.size();
		return new ArrayList<SearchQuery>(queries.subList(first, last));
	}
}
