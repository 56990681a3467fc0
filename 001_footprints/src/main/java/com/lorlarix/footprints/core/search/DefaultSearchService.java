/*
 * Search calls land in execute, executeWithoutTotal, count or compileToNativeQuery, which first
 * ask findProvider whether the query's source is the internal database; only then do newCompiler
 * and executeOnItems build the criteria from the item tables' column specifications and turn raw
 * rows into RowData. Rows are filtered through the business delegate under a thread-local guard,
 * so that the delegate's own searches are not filtered again. The saved-query finders pass the
 * session user's id to SearchQueryDao or to named queries, and some of them filter or page the
 * results in memory.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DynamicColumnSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicTableSpecification;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.SearchQueryDao;
import com.lorlarix.footprints.core.dataaccess.criteria.CriteriaBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.Restrictions;
import com.lorlarix.footprints.core.dataaccess.criteria.SelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.MultipleConditionExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.FunctionCall;
import com.lorlarix.footprints.core.dataaccess.criteria.object.LogicalOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SqlFunction;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchColumn;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs searches over item tables: SearchQueryCompiler writes the criteria, DataAccessService runs
 * them. Each row holds the item id, then the values of the default view's columns (changed by the
 * complex field transformers), and the item's definition and version ids. Rows of items whose
 * business conditions the user does not meet are left out and counted as forbidden. Queries of
 * another source go to the provider registered under the source's name. Saved searches and their
 * views are kept through SearchQueryDao.
 */
@Service("searchService")
public class DefaultSearchService implements SearchService {

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	private SearchQueryDao _searchQueryDao;

	@Autowired
	private BusinessPermissionsSearchQueryHolder _businessPermissionsSearchQueryHolder;

	/**
	 * Set while the business delegate filters rows: its own searches (executeQueryWithoutPermissions) are not
	 * filtered again.
	 */
	private final ThreadLocal<Boolean> _isFilteringForbidden = new ThreadLocal<Boolean>();

	/**
	 * Stays an empty list when no transformer bean exists, so transform can return values
	 * unchanged without a null check.
	 */
	@Autowired(required = false)
	private List<ComplexFieldTransformer<Serializable, Serializable>> _complexFieldTransformers = new ArrayList<ComplexFieldTransformer<Serializable, Serializable>>();

	/**
	 * A concurrent map, because addProvider may register a provider while searches look providers
	 * up by source name.
	 */
	private final Map<String, SearchProvider> _providers = new ConcurrentHashMap<String, SearchProvider>();

	@Override
	public SearchResult execute(SearchQuery searchQuery) {
		SearchProvider provider = findProvider(searchQuery);
		if (provider != null) {
			return provider.execute(searchQuery);
		}
		// The total comes from a second, separate count query built by a fresh compiler, so it can
		// differ from the row count when data changes between the two queries or rows are later
		// left out as forbidden.
		SearchResult result = executeOnItems(searchQuery);
		result.setTotal(countOnItems(searchQuery));
		return result;
	}

	@Override
	public SearchResult executeWithoutTotal(SearchQuery query) {
		SearchProvider provider = findProvider(query);
		if (provider != null) {
			return provider.executeWithoutTotal(query);
		}
		return executeOnItems(query);
	}

	@Override
	public long count(SearchQuery searchQuery) {
		SearchProvider provider = findProvider(searchQuery);
		if (provider != null) {
			return provider.count(searchQuery);
		}
		return countOnItems(searchQuery);
	}

	/**
	 * Runs the view's search query with the view as its default view.
	 */
	@Override
	public SearchResult execute(SearchView searchView) {
		// This changes the view's own query object: its sort columns, group columns and default
		// view are overwritten before it runs.
		SearchQuery searchQuery = searchView.getSearchQuery();
		searchQuery.setSortColumns(searchView.getSortField());
		searchQuery.setGroupColumns(searchView.getGroupField());
		searchQuery.setDefaultSearchView(searchView);
		return execute(searchQuery);
	}

	@Override
	public void save(SearchQuery query) {
		saveAndReload(query);
	}

	/**
	 * Views without a creator get the session's user and the current time.
	 */
	@Override
	public SearchQuery saveAndReload(SearchQuery query) {
		Validate.notNull(query);
		// Each view is stamped and linked back to this query before the query is persisted, so
		// views created with the query get a creator.
		for (SearchView searchView : query.getSearchViews()) {
			prepare(searchView, query);
		}
		return _dataAccessService.persistAndReload(query);
	}

	@Override
	public void save(SearchView searchView) {
		Validate.notNull(searchView);
		prepare(searchView, searchView.getSearchQuery());
		_dataAccessService.persist(searchView);
	}

	private static void prepare(SearchView searchView, SearchQuery query) {
		searchView.setSearchQuery(query);
		ApplicationUser user = SystemSessionContext.getUser();
		// A view with no creation date counts as new and gets the creator; otherwise only the
		// updater and update time change. The user may be null when there is no session user.
		if (searchView.getDateCreated() == null) {
			searchView.setDateCreated(new DateTime());
			searchView.setCreator(user);
		} else {
			searchView.setDateUpdated(new DateTime());
			searchView.setUpdater(user);
		}
	}

	@Override
	public SearchQuery getById(Long id) {
		return _dataAccessService.retrieve(SearchQuery.class, id);
	}

	@Override
	public void deleteById(Long id) {
		SearchQuery query = getById(id);
		// A missing id is an error here rather than a silent no-op.
		if (query == null) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCHED_ITEM_NOT_FOUND, new Object[] {id});
		}
		_dataAccessService.hardDelete(query);
	}

	/**
	 * A max of 0 or less means all.
	 */
	@Override
	public List<SearchQuery> findAccessibleForUser(int max, int first) {
		return _searchQueryDao.findAccessibleForUser(getUserId(), null, new QueryExecutionCriteria(max, first));
	}

	/**
	 * The queries over the given item definitions, in the order of the given fields of the query
	 * (name is the one kept; others keep the name order).
	 */
	@Override
	public List<SearchQuery> findAccessibleForUser(int max, int first, Map<String, OrderType> orderFields, Set<Long> restrictions) {
		// Only a descending sort on name is handled: the DAO's full list is reversed and paged in
		// memory. For example, 12 queries with first 5 and max 10 give from 5 and to min(15, 12) =
		// 12, so 7 queries. A negative first counts as 0, and a max of 0 or less takes the rest of
		// the list.
		if (orderFields != null && OrderType.DESCENDING == orderFields.get("name")) {
			List<SearchQuery> all = new ArrayList<SearchQuery>(_searchQueryDao.findAccessibleForUser(getUserId(), restrictions, null));
			java.util.Collections.reverse(all);
			int from = Math.min(Math.max(first, 0), all.size());
			int to = max > 0 ? Math.min(from + max, all.size()) : all.size();
			return new ArrayList<SearchQuery>(all.subList(from, to));
		}
		// Every other order, including an ascending name, is left to the DAO's own ordering and
		// paging.
		return _searchQueryDao.findAccessibleForUser(getUserId(), restrictions, new QueryExecutionCriteria(max, first));
	}

	@Override
	public List<SearchQuery> findAccessibleForUser(Set<Long> itemDefinitionIds, QueryExecutionCriteria executionCriteria) {
		return _searchQueryDao.findAccessibleForUser(getUserId(), itemDefinitionIds, executionCriteria);
	}

	@Override
	public List<SearchQuery> findAccessibleForUserForAnalytics(Set<Long> itemDefinitionIds, QueryExecutionCriteria executionCriteria) {
		return _searchQueryDao.findAccessibleForUserForAnalytics(getUserId(), itemDefinitionIds, executionCriteria);
	}

	@Override
	public int countAccessibleForUser(Set<Long> criteria) {
		// Counts by loading every accessible query and taking the list size.
		return _searchQueryDao.findAccessibleForUser(getUserId(), criteria, null).size();
	}

	/**
	 * The accessible queries whose item definitions are all of the given subtype.
	 */
	@Override
	public List<SearchQuery> findAccessibleForUserBySubtypeId(Long objectType) {
		List<SearchQuery> queries = new ArrayList<SearchQuery>();
		for (SearchQuery query : _searchQueryDao.findAccessibleForUser(getUserId(), null, null)) {
			if (isOfSubtype(query, objectType)) {
				queries.add(query);
			}
		}
		return queries;
	}

	/**
	 * Whether the query has item queries and all their item definitions are of the given subtype.
	 */
	private boolean isOfSubtype(SearchQuery query, Long subtypeId) {
		// A query without item queries is not of any subtype, because the flag starts false. Each
		// item query's definition is loaded, and a missing definition id, a missing definition or
		// a missing subtype makes the result false.
		boolean isOfSubtype = !query.getItemQueries().isEmpty();
		for (ItemQuery itemQuery : query.getItemQueries()) {
			Definition definition = itemQuery.getDefinitionId() == null ? null : _dataAccessService.retrieve(Definition.class, itemQuery.getDefinitionId());
			isOfSubtype &= definition != null && definition.getDefinitionSubtype() != null
					&& subtypeId.equals(definition.getDefinitionSubtype().getId());
		}
		return isOfSubtype;
	}

	@Override
	public List<SearchView> findSearchViewsByCreator(ApplicationUser user) {
		QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
		criteria.addQueryParameter("userId", user.getId());
		return _dataAccessService.executeNamedQuery(SearchQuery.GET_SAVED_VIEWS_BY_CREATOR, criteria);
	}

	@Override
	public List<SearchView> findSharedSearchViews() {
		return _dataAccessService.executeNamedQuery(SearchQuery.GET_SHARED_SAVED_VIEWS, QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit());
	}

	/**
	 * The queries that return items of the given item type (definition subtype, such as TICKET):
	 * the shared (or not shared) ones when reports is given, else those the user made.
	 */
	@Override
	public List<SearchQuery> findByReturnItemTypeId(Long returnItemTypeId, Boolean reports, Long userId) {
		QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
		List<SearchQuery> candidates;
		// A non-null reports flag selects by the isShared flag and ignores userId; the subtype
		// check below applies in both branches.
		if (reports != null) {
			criteria.addQueryParameter("isShared", reports);
			candidates = _dataAccessService.executeNamedQuery(SearchQuery.GET_SEARCH_QUERIES_BY_RETURN_TYPE_ID, criteria);
		} else {
			criteria.addQueryParameter("userId", userId);
			candidates = _dataAccessService.executeNamedQuery(SearchQuery.GET_SEARCH_QUERIES_BY_RETURN_TYPE_AND_USER_ID, criteria);
		}
		List<SearchQuery> queries = new ArrayList<SearchQuery>();
		for (SearchQuery query : candidates) {
			if (isOfSubtype(query, returnItemTypeId)) {
				queries.add(query);
			}
		}
		return queries;
	}

	/**
	 * Per linked item (definition id, item id) the number of its links: rows of the definition
	 * id, the item id and the count, from either end of the links.
	 */
	@Override
	public DataAccessCriteria findLinkedItems(Map<Long, Set<Long>> itemIds) {
		List<SelectCriteria> selects = new ArrayList<SelectCriteria>();
		// The same grouped count is built twice, once over the links' from side and once over
		// their to side, and UNION ALL keeps both rows, so an item that appears on both sides
		// yields two rows.
		for (String side : Arrays.asList("from", "to")) {
			Table links = new Table(_dataAccessService.getDefaultSchemaName(), SearchQueryCompiler.ITEM_RELN_TABLE, side + "_links");
			DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
			Column definitionColumn = new Column(links, side + "_item_defn_id");
			Column itemColumn = new Column(links, side + "_item_id");
			select.select(definitionColumn).select(itemColumn).select(new FunctionCall(SqlFunction.COUNT, "links", new Column("*"))).from(links);
			List<Condition> conditions = new ArrayList<Condition>();
			// Each entry becomes definition = key AND item IN values, and the entries are ORed
			// together.
			for (Map.Entry<Long, Set<Long>> entry : itemIds.entrySet()) {
				conditions.add(new MultipleConditionExpression(Arrays.asList(Restrictions.eq(definitionColumn, entry.getKey().longValue()),
						Restrictions.in(itemColumn, entry.getValue())), LogicalOperator.AND));
			}
			// With an empty map there would be no condition at all; a test for definition id -1 is
			// used instead, so only links with that definition id match.
			if (conditions.isEmpty()) {
				conditions.add(Restrictions.eq(definitionColumn, -1L));
			}
			select.where(new MultipleConditionExpression(conditions, LogicalOperator.OR));
			select.groupBy(definitionColumn);
			select.groupBy(itemColumn);
			selects.add(select);
		}
		DataAccessMultipleSelectCriteria union = CriteriaBuilder.createMultipleSelect();
		union.unionAll(selects);
		return union;
	}

	/**
	 * Another saved query with the name than the one of the given id.
	 */
	@Override
	public SearchQuery findSearchByName(String name, Long id) {
		QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
		criteria.addQueryParameter("name", name);
		// A null id is sent as 0 so that the named query always gets a bound parameter.
		criteria.addQueryParameter("id", id == null ? 0L : id);
		List<SearchQuery> found = _dataAccessService.executeNamedQuery(SearchQuery.GET_SAVED_SEARCH_BY_NAME, criteria);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public String compileToNativeQuery(SearchQuery searchQuery) {
		SearchProvider provider = findProvider(searchQuery);
		if (provider != null) {
			return provider.compileToNativeQuery(searchQuery);
		}
		return _dataAccessService.compileToNativeSql(newCompiler(searchQuery).compile());
	}

	@Override
	public void addProvider(String providerName, SearchProvider searchProvider) {
		_providers.put(providerName, searchProvider);
	}

	/**
	 * Null means that the internal database is used. Any other source must have a provider
	 * registered under the enum constant's name, else the search fails.
	 */
	private SearchProvider findProvider(SearchQuery searchQuery) {
		Validate.notNull(searchQuery);
		SearchSource source = searchQuery.getSearchSource();
		if (source == null) {
			throw new SearchServiceException(SearchServiceErrorCode.NO_SEARCH_SOURCE_DECLARED);
		}
		if (source == SearchSource.INTERNAL_DATABASE) {
			return null;
		}
		SearchProvider provider = _providers.get(source.name());
		if (provider == null) {
			throw new SearchServiceException(SearchServiceErrorCode.UNKNOWN_SEARCH_SOURCE, new Object[] {source.name()});
		}
		return provider;
	}

	private static Long getUserId() {
		ApplicationUser user = SystemSessionContext.getUser();
		return user == null ? null : user.getId();
	}

	/**
	 * The result columns: the default view's columns, else the sort and group columns.
	 */
	private SearchQueryCompiler newCompiler(SearchQuery searchQuery) {
		List<String> columns = new ArrayList<String>();
		// The compiler is given the columns list, which is filled only after construction by the
		// loops below.
		SearchQueryCompiler compiler = new SearchQueryCompiler(searchQuery, columns, _dataAccessService.getDefaultSchemaName(),
				_dataAccessService.getDatabaseProvider().getFullTextEnabled());
		Set<String> allFieldNames = new HashSet<String>();
		// When any item query has no table specification, the check against known field names is
		// skipped for every column, because the full set of fields cannot be known.
		boolean isEveryItemKnown = true;
		for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
			DynamicTableSpecification table = itemQuery.getDefinitionId() == null ? null
					: _dataAccessService.retrieveDynamicTableSpecificationByDefinitionId(itemQuery.getDefinitionId());
			if (table == null) {
				isEveryItemKnown = false;
				continue;
			}
			Set<String> fieldNames = new HashSet<String>();
			for (DynamicColumnSpecification column : table.getDynamicColumnSpecifications()) {
				// Field names are lowercased here and when looked up, so the existence check
				// ignores case; the duplicate check on columns uses the exact name.
				fieldNames.add(column.getName().toLowerCase());
			}
			compiler.setFieldNames(itemQuery.getMetaId(), fieldNames);
			allFieldNames.addAll(fieldNames);
		}
		SearchView view = searchQuery.getDefaultSearchView();
		if (view != null) {
			for (SearchColumn column : view.getShowFields()) {
				// A shown field becomes a result column only if it looks like a plain identifier
				// and exists in some queried table; an alias is registered even when the column
				// itself is not added.
				if (isFieldName(column.getName()) && (!isEveryItemKnown || allFieldNames.contains(column.getName().toLowerCase())) && !columns.contains(column.getName())) {
					columns.add(column.getName());
				}
				if (column.getAlias() != null && column.getName() != null) {
					compiler.addColumnAlias(column.getAlias(), column.getName());
				}
			}
		}
		// Sort columns are read through getColumnName after the view's aliases are added, and are
		// appended only if they are not yet among the result columns.
		for (String sortColumn : compiler.getSortColumns().keySet()) {
			String name = compiler.getColumnName(sortColumn);
			if (isFieldName(name) && (!isEveryItemKnown || allFieldNames.contains(name.toLowerCase())) && !columns.contains(name)) {
				columns.add(name);
			}
		}
		return compiler;
	}

	private static boolean isFieldName(String name) {
		// Plain SQL-style identifiers only: a letter or underscore followed by letters, digits or
		// underscores, so "due_date" passes but "a.b" and "2x" do not.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	private SearchResult executeOnItems(SearchQuery searchQuery) {
		SearchQueryCompiler compiler = newCompiler(searchQuery);
		DynamicResultObject rows;
		// A SearchServiceException passes through unchanged; any other runtime failure is wrapped
		// as a database error that carries its message.
		try {
			rows = _dataAccessService.executeCriteriaQuery(compiler.compile());
		} catch (SearchServiceException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new SearchServiceException(SearchServiceErrorCode.DATABASE_ERROR, new Object[] {e.getMessage()}, e);
		}
		Map<Long, ItemQuery> itemQueries = new HashMap<Long, ItemQuery>();
		for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
			itemQueries.put(itemQuery.getMetaId(), itemQuery);
		}
		List<String> columns = compiler.getResultColumns();
		Map<Long, ItemDefinitionVersion> items = new HashMap<Long, ItemDefinitionVersion>();
		SearchResult result = new SearchResult();
		for (Object[] row : rows.getRowsData()) {
			// Each row is read by position: cell 0 is the item id, cell 1 the item definition
			// version id (meta id), and the cells from 3 onward are the result columns in order,
			// so cell 3 pairs with column 0, cell 4 with column 1 and so on.
			Long metaId = Long.valueOf(row[1].toString());
			ItemQuery itemQuery = itemQueries.get(metaId);
			List<Object> values = new ArrayList<Object>();
			values.add(Long.valueOf(row[0].toString()));
			for (int index = 3; index < row.length; index++) {
				values.add(transform(findItem(items, metaId), columns.get(index - 3), row[index]));
			}
			// A meta id with no matching item query gives a null definition id in the row.
			result.getRowsData().add(new RowData(itemQuery == null ? null : itemQuery.getDefinitionId(), metaId, values));
		}
		// Forbidden rows are removed unless the query explicitly asks to keep them; a null flag
		// removes them.
		if (!Boolean.TRUE.equals(searchQuery.getKeepsForbiddenItems())) {
			removeForbidden(result, items, itemQueries);
		}
		for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
			result.getDefinitionIds().add(itemQuery.getDefinitionId());
		}
		return result;
	}

	private long countOnItems(SearchQuery searchQuery) {
		DynamicResultObject rows = _dataAccessService.executeCriteriaQuery(newCompiler(searchQuery).compileCount());
		// The count query's first cell of the first row is parsed as the total; an empty result
		// would make get(0) fail.
		return Long.parseLong(rows.getRowsData().get(0)[0].toString());
	}

	private ItemDefinitionVersion findItem(Map<Long, ItemDefinitionVersion> items, Long metaId) {
		// containsKey rather than a null check caches versions that could not be found as well, so
		// each meta id is retrieved at most once per search.
		if (!items.containsKey(metaId)) {
			items.put(metaId, _dataAccessService.retrieve(ItemDefinitionVersion.class, metaId));
		}
		return items.get(metaId);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Object transform(ItemDefinitionVersion item, String column, Object value) {
		// The value is kept as is when the item version is unknown, there are no transformers, the
		// value is not Serializable (null included), or the column is not a field of the item.
		if (item == null || CollectionUtils.isEmpty(_complexFieldTransformers) || !(value instanceof Serializable)) {
			return value;
		}
		FieldDefinitionVersion field = item.findFieldByInternalName(column);
		if (field == null) {
			return value;
		}
		Serializable transformed = (Serializable) value;
		// The transformers are chained: each one receives the previous one's output, in list
		// order.
		for (ComplexFieldTransformer transformer : _complexFieldTransformers) {
			transformed = transformer.transform(field, transformed);
		}
		return transformed;
	}

	/**
	 * Leaves out the rows of items that do not meet the user's business conditions for viewing
	 * items of their definition, when the business part has handed in its delegate.
	 */
	private void removeForbidden(SearchResult result, Map<Long, ItemDefinitionVersion> items, Map<Long, ItemQuery> itemQueries) {
		BusinessPermissionsSearchQueryDelegate delegate = _businessPermissionsSearchQueryHolder.getService();
		// No delegate, no rows, or a filter already running on this thread (the delegate's own
		// searches) means nothing is removed.
		if (delegate == null || result.getRowsData().isEmpty() || Boolean.TRUE.equals(_isFilteringForbidden.get())) {
			return;
		}
		_isFilteringForbidden.set(Boolean.TRUE);
		// The guard is cleared in finally so that a failure in the delegate does not leave later
		// searches on this thread unfiltered.
		try {
			removeForbidden(result, items, itemQueries, delegate);
		} finally {
			_isFilteringForbidden.remove();
		}
	}

	private void removeForbidden(SearchResult result, Map<Long, ItemDefinitionVersion> items, Map<Long, ItemQuery> itemQueries,
			BusinessPermissionsSearchQueryDelegate delegate) {
		// Item ids are grouped by meta id, keeping their first appearance, so each definition
		// version is sent to the delegate once.
		Map<Long, List<Long>> idsByMetaId = new LinkedHashMap<Long, List<Long>>();
		for (RowData row : result.getRowsData()) {
			if (!idsByMetaId.containsKey(row.getMetaId())) {
				idsByMetaId.put(row.getMetaId(), new ArrayList<Long>());
			}
			idsByMetaId.get(row.getMetaId()).add((Long) row.getRowValues().get(0));
		}
		Set<String> allowed = new HashSet<String>();
		for (Map.Entry<Long, List<Long>> entry : idsByMetaId.entrySet()) {
			ItemDefinitionVersion item = findItem(items, entry.getKey());
			List<BusinessCondition> conditions = item == null || item.getContainerDefinitionVersion() == null ? null
					: SecurityUtils.getItemBusinessConditions(item.getContainerDefinitionVersion().getDefinition().getId(), item, ItemPermission.VIEWING);
			// Without business conditions every id of that version is allowed; otherwise only the
			// ids the delegate returns are allowed.
			List<Long> allowedIds = CollectionUtils.isEmpty(conditions) ? entry.getValue()
					: delegate.getDynamicItemsThatSatisfyBusinessConditions(conditions, itemQueries.get(entry.getKey()).getDefinitionId(), entry.getValue());
			for (Long id : allowedIds) {
				// Allowed rows are keyed as "metaId/itemId", for example "7/42", so the same item
				// id under two versions stays distinct.
				allowed.add(entry.getKey() + "/" + id);
			}
		}
		for (Iterator<RowData> rows = result.getRowsData().iterator(); rows.hasNext();) {
			RowData row = rows.next();
			// Every row whose key is not allowed is removed through the iterator and adds one to
			// the forbidden count.
			if (!allowed.contains(row.getMetaId() + "/" + row.getRowValues().get(0))) {
				rows.remove();
				result.setForbiddenCount(result.getForbiddenCount() + 1);
			}
		}
	}
}
