/*
 * Runs searches over item definitions and turns the matching rows into dynamic items, item numbers
 * or counts. Most public methods build a SearchQuery against the internal database with one
 * ItemQuery per item definition version and add field or link conditions to it. After running the
 * query they read the definition version from each row's meta id and take the dynamic item id from
 * the row's first value, then load the item through ContainerDynamicItemService. The linked-items
 * method only builds its query and returns it without running it; it gets per-link-type directions
 * from the private direction-map helpers. Two further methods count linked items per key pair and
 * count table rows with a formatted SQL count.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.Key;
import com.lorlarix.footprints.core.search.LogicalDataTypeCast;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.SearchingConstants;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultCommonSearchQuery implements CommonSearchQuery {

	/**
	 * Caps each definition's item query in the role-and-value search.
	 */
	private static final int RECORDS_LIMIT = SearchingConstants.MAX_ITEMS_IN_SEARCH_RESULT.intValue();
	/**
	 * The three placeholders are filled in order with the table, the column and the value.
	 */
	private static final String SQL_TEMPLATE_GET_BY_COLUMN_VALUE = "select count(*) from %s where %s='%s'";

	@Autowired
	private SearchService _coreSearchService;
	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;
	@Autowired
	private GlobalQueryBuilder _globalQueryBuilder;
	@Autowired
	private SearchHelper _searchHelper;
	@Autowired
	private SearchSecurityHelper _searchSecurityHelper;
	@Autowired
	private RelationshipHelper _relationshipHelper;
	@Autowired
	private AdvancedQueryBuilder _advancedQueryBuilder;
	@Autowired
	private DataAccessService _dataAccessService;
	@Autowired
	private ContainerSearchService _searchService;

	@Override
	public AggregateDynamicItem searchDynamicItemByItemNumber(ItemDefinitionVersion itemDefinitionVersion, String itemNumber, boolean edit,
			DependencyFilter filter) {

		// Returns null when no definition is given. It also returns null when the caller lacks
		// viewing permission, but a true edit flag skips that permission check.
		if (itemDefinitionVersion == null || !(edit || _searchSecurityHelper.hasViewingPermission(itemDefinitionVersion))) {
			return null;
		}

		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		searchQuery.setSearchInAllItems(false);
		FieldDefinitionVersion itemNumberFielDefinition = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER);

		// Uses the field whose role is ITEM_NUMBER and runs a one-row equality search on it.
		return this.searchDynamicItemByFieldDefinitionVersion(itemDefinitionVersion, itemNumberFielDefinition, itemNumber, filter);

	}

	/**
	 * Builds a linked-items query but does not run it. It adds one ItemQuery for each viewable
	 * associated definition and each link type that connects it, and each carries a linked-with
	 * condition, optional sort field names and the definition's business conditions.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SearchQuery searchItemsLinkedToCurrentDynamicItem(ItemDefinitionVersion item, LinkControlDefinitionVersion linkControl,
															 Long dynamicItemId, int recordsPerItem,
															 Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedRelations,
															 GridParameters gridParameters) {
		// Returns null when the current item's definition is missing or not viewable.
		if (item == null || !_searchSecurityHelper.hasViewingPermission(item)) {
			return null;
		}
		// Copies into a new multimap so the caller's relations are never changed and the local
		// variable can be replaced further down.
		Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> relations = HashMultimap.create();
		if (associatedRelations != null) {
			relations.putAll(associatedRelations);
		}
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);

		searchQuery.setSearchInAllItems(false);
		searchQuery.setIsForLinkedItems(true);

		Set<Long> ids = Sets.newHashSet();
		Map<Long, Set<Long>> definitionIdItemsMap = Maps.newHashMap();
		// With no dynamic item id, definitionIdItemsMap stays empty when it is handed to the
		// linked-with condition builder.
		if (dynamicItemId != null) {
			ids.add(dynamicItemId);
			definitionIdItemsMap.put(item.getDefinition().getId(), ids);
		}
		Set<ItemDefinitionVersion> associatedItemsRaw = Sets.newHashSet();

		Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> map = Multimaps.asMap(relations);
		Map<Long, Directionality> linkHolderDirection = getMapOfDirectionsAndLinkTypeIds(linkControl);

		// Here map is a view of the caller's relations. Only when it is empty are the relations
		// looked up from the helper for this item and link control.
		if (MapUtils.isEmpty(map)) {
			relations = _relationshipHelper.findAllFromAndToAssociatedItemVersionsForLinkControl(item, linkControl);

		}
		// Keyed first by associated definition version id, then by link type id.
		Map<Long, Map<Long, Directionality>> mapOfDirections = getMapOfDirections(Multimaps.asMap(relations), linkHolderDirection);

		associatedItemsRaw.addAll(relations.values());
		// Definitions the user may not view are dropped here, so they get no item query.
		Collection<ItemDefinitionVersion> associatedItems = _searchSecurityHelper.filterItemsByViewingPermissions(associatedItemsRaw);

		Map<Long, Set<FieldDefinitionVersion>> fields = Maps.newHashMap();
		Map<Long, LogicalDataType> fieldLogicalTypes = Maps.newHashMap();

		// This call fills fields and fieldLogicalTypes, and fields is then used by the sort-name
		// lookup below.
		Map<String, LogicalDataTypeCast> fieldTypes = _globalQueryBuilder.getAllFieldTypes(associatedItems, fields, fieldLogicalTypes);

		for (ItemDefinitionVersion version : associatedItems) { // per item def
			// Adds one ItemQuery per link type for each definition. For example, a definition
			// reached through two link types gives two item queries.
			for (Entry<Long, Directionality> entry : mapOfDirections.get(version.getId()).entrySet()) { // per link def

				ItemQuery itemQuery = ItemQuery.build(version, recordsPerItem);

				if (gridParameters != null) {
					Map<String, String> fieldNames = _searchHelper.getItemFieldNamesForSorting(version, gridParameters, fieldTypes, fields);
					itemQuery.setItemFieldNames(fieldNames);
				}

				// Inverts the stored direction: NODE1_TO_NODE2 and NODE2_TO_NODE1 swap, and a null
				// direction becomes UNDIRECTED.
				Directionality direction = getOppositeDirection(entry.getValue());

				PersistableQueryCondition linkedCondition = _advancedQueryBuilder.buildLinkedWithCondition(entry.getKey(), direction,
						definitionIdItemsMap, version.getDefinition().getId());
				itemQuery.add(linkedCondition);

				// Adds the definition's business conditions only when there are any.
				PersistableQueryCondition businessCondition = _searchSecurityHelper.getBusinessConditions(version);
				if (businessCondition != null) {
					itemQuery.add(businessCondition);

				}

				searchQuery.getItemQueries().add(itemQuery);

			}
		}

		return searchQuery;

	}

	/**
	 * Collapses the link control's holders into one direction per link type id. The first holder's
	 * direction is kept, and a later holder of the same link type with a different direction turns
	 * the entry into UNDIRECTED. For example, holders (7, NODE1_TO_NODE2) and (7, NODE2_TO_NODE1)
	 * give 7 → UNDIRECTED. A null control gives an empty map.
	 */
	private Map<Long, Directionality> getMapOfDirectionsAndLinkTypeIds(LinkControlDefinitionVersion linkControl) {

		Map<Long, Directionality> linkHolderDirection = Maps.newHashMap();
		if (linkControl == null) {

			return linkHolderDirection;
		}

		Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControl.getLinkTypeHolderDefinitionVersions();
		for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
			Directionality direction = linkHolderDirection.get(linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId());

			if (direction == null) {
				linkHolderDirection.put(linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId(),
						linkTypeHolderDefinitionVersion.getDirection());
			} else if (direction != linkTypeHolderDefinitionVersion.getDirection()) {
				linkHolderDirection.put(linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId(), Directionality.UNDIRECTED);
			}
		}

		return linkHolderDirection;
	}

	/**
	 * Inverts the relationships into definition version id → (link type id → direction). The
	 * direction is null when the link type has no entry in linkHolderDirection. A definition
	 * reached through several relationships of the same link type keeps a single entry for it.
	 */
	private Map<Long, Map<Long, Directionality>> getMapOfDirections(Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> map,
			Map<Long, Directionality> linkHolderDirection) {

		Map<Long, Map<Long, Directionality>> mapOfDirections = Maps.newHashMap();
		for (Entry<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> entry : map.entrySet()) {
			Long linkTypeDefnVerId = entry.getKey().getLinkTypeDefinitionVersionId();
			Directionality direction = linkHolderDirection.get(linkTypeDefnVerId);
			for (ItemDefinitionVersion itemVer : entry.getValue()) {
				Long id = itemVer.getId();

				if (!mapOfDirections.containsKey(id)) {
					Map<Long, Directionality> link = Maps.newHashMap();
					mapOfDirections.put(id, link);
				}
				Map<Long, Directionality> link = mapOfDirections.get(id);
				link.put(linkTypeDefnVerId, direction);
			}
		}

		return mapOfDirections;
	}

	/**
	 * Maps null to UNDIRECTED and swaps the two directed values. Any other value, such as
	 * UNDIRECTED, is returned unchanged.
	 */
	private Directionality getOppositeDirection(Directionality direction) {

		if (direction == null) {
			return Directionality.UNDIRECTED;
		}
		Directionality oppositeDirection = direction;
		if (direction.equals(Directionality.NODE1_TO_NODE2)) {
			oppositeDirection = Directionality.NODE2_TO_NODE1;
		} else if (direction.equals(Directionality.NODE2_TO_NODE1)) {
			oppositeDirection = Directionality.NODE1_TO_NODE2;
		}

		return oppositeDirection;
	}

	/**
	 * Runs the core service's linked-items criteria query and sums the third column per Key built
	 * from the first two columns. For example, rows (5,7,2) and (5,7,3) give Key(5,7) → 5. Columns
	 * are read through toString, so they need only print as whole numbers.
	 */
	@Override
	public Map<Key, Long> searchCountsForLinkedItemsToTheMap(Map<Long, Set<Long>> itemDefnIdItemIdsMap) {

		DynamicResultObject dro = this._dataAccessService.executeCriteriaQuery(this._coreSearchService.findLinkedItems(itemDefnIdItemIdsMap));

		Map<Key, Long> result = Maps.newHashMap();
		for (Object[] rowData : dro.getRowsData()) {
			Key key = new Key(Long.valueOf(rowData[0].toString()), Long.valueOf(rowData[1].toString()));
			Long count = result.get(key);
			if (count == null) {
				count = 0L;
			}
			result.put(key, Long.parseLong(rowData[2].toString()) + count);
		}

		return result;

	}

	// This method will create an OR search query, which will check all fields by role
	// specified in fieldsToSearch for value specified in valuesToSearch for each of item definition version.
	// This operation is expensive, so it must be used with caution - especially, for large lists of
	// itemDefinitionVersions, fieldsToSearch, valuesToSearch !!!!
	@Override
	public List<AggregateDynamicItem> searchDynamicItemsByFieldRolesAndValues(List<ItemDefinitionVersion> itemDefinitionVersions,
			List<FieldRole> fieldsToSearch, List<String> valuesToSearch, DependencyFilter filter) {

		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		searchQuery.setSearchInAllItems(false);

		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {

			// Each definition's item query is capped at RECORDS_LIMIT rows.
			ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, RECORDS_LIMIT);

			// Adds one wildcard condition for every role the definition has, times every value,
			// all ORed together. Roles the definition lacks are skipped, so if it has none of them
			// the OR condition is added empty.
			OrQueryCondition queryCondition = new OrQueryCondition();
			for (FieldRole fieldRole : fieldsToSearch) {
				FieldDefinitionVersion fieldDefVersion = itemDefinitionVersion.findFieldByFieldRole(fieldRole);
				if (fieldDefVersion != null) {
					for (String valueToSearch : valuesToSearch) {
						addCondition(fieldDefVersion, valueToSearch, queryCondition);
					}
				}
			}

			itemQuery.add(queryCondition);
			searchQuery.add(itemQuery);

		}

		// Runs through ContainerSearchService.executeRaw rather than the core search service.
		SearchResult searchResult = this._searchService.executeRaw(searchQuery);
		List<AggregateDynamicItem> dynamicItems = new ArrayList<AggregateDynamicItem>();

		for (RowData rowData : searchResult.getRowsData()) {
			// Finds the definition whose id equals the row's meta id and loads the item using the
			// row's first value as its id. The break stops the scan at the first match.
			long definitionVerId = rowData.getMetaId();
			for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
				if (itemDefinitionVersion.getId() == definitionVerId) {
					AggregateDynamicItem dynamicItemToAdd = _containerDynamicItemService.getById(itemDefinitionVersion.getId(),
							(Long) rowData.getRowValues().get(0), filter);
					dynamicItems.add(dynamicItemToAdd);
					break;

				}
			}

		}
		return dynamicItems;

	}

	// This method will return the first itemNumber found by the specified Item definitions and FieldType value.
	// And in addition, total number of occurrences.
	@Override
	public Pair<String, Long> findDynamicItemNumberByFieldTypeAndValueWithTotal(List<ItemDefinitionVersion> itemDefinitionVersions,
			FieldType fieldType, String value) {

		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
		searchQuery.setSearchInAllItems(false);

		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {

			// A limit of 1 per definition makes the first execute return at most one row for each
			// definition.
			ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, 1);

			OrQueryCondition queryCondition = new OrQueryCondition();

			Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldsByFieldType(fieldType);
			for (FieldDefinitionVersion field : fields) {
				addCondition(field, value, queryCondition);
			}

			itemQuery.add(queryCondition);
			searchQuery.add(itemQuery);

		}

		SearchResult searchResult = this._coreSearchService.execute(searchQuery);

		// The same query object is reused for the count, so its limits are cleared only after
		// execute has run. That way the count covers all matches rather than one per definition.
		searchQuery.setLimit(null);
		for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
			itemQuery.setLimit(null);
		}

		Long count = this._coreSearchService.count(searchQuery);

		// The first row whose meta id matches a given definition decides the result. That item is
		// loaded without dependencies and its ITEM_NUMBER field is read by internal name. With no
		// rows the method returns null.
		for (RowData rowData : searchResult.getRowsData()) {
			long definitionVerId = rowData.getMetaId();
			for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
				if (itemDefinitionVersion.getId().equals(definitionVerId)) {
					FieldDefinitionVersion fieldNumber = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER);

					AggregateDynamicItem dynamicItemToAdd = _containerDynamicItemService.getById(itemDefinitionVersion.getId(),
							(Long) rowData.getRowValues().get(0), DynamicItemDependencies.NO.getFilter());
					String itemNumber = dynamicItemToAdd.getTextValueByName(fieldNumber.getInternalName());

					return new Pair<String, Long>(itemNumber, count);
				}
			}
		}

		return null;

	}

	// Counts the rows of the table whose column holds the given value.
	@Override
	public Integer getRecordCountByColumnValue(String table, String columnName, Object value) {
		// single quotes are doubled so the value cannot leave the SQL string literal
		String sqlTemplate = String.format(SQL_TEMPLATE_GET_BY_COLUMN_VALUE, table, columnName, String.valueOf(value).replace("'", "''"));
		// Expects the count as a single Integer result.
		return this._dataAccessService.executeQuery(sqlTemplate, Integer.class);
	}

	/*
	 * This method will create FieldQueryCondition with ConstraintType.WILDCARD
	 */
	private void addCondition(FieldDefinitionVersion fieldDefVersion, String valueToSearch, OrQueryCondition queryCondition) {
		FieldQueryCondition fieldCondition = FieldQueryCondition.build(fieldDefVersion, ConstraintType.WILDCARD, valueToSearch);
		queryCondition.add(fieldCondition);
	}

	/**
	 * Runs a one-definition query without a total. It returns the first row's item, loaded by the
	 * row's first value, or null when the result is null or empty.
	 */
	private AggregateDynamicItem searchDynamicItemByFieldDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion,
			FieldDefinitionVersion fieldDefVersion, String valueToSearch, DependencyFilter filter) {
		SearchQuery searchQuery = new SearchQuery();
		SearchSource searchSource = SearchSource.INTERNAL_DATABASE;

		searchQuery.setSearchSource(searchSource);
		searchQuery.setSearchInAllItems(false);
		ItemQuery itemQuery = createItemQuery(itemDefinitionVersion, fieldDefVersion, valueToSearch);
		searchQuery.add(itemQuery);

		SearchResult searchResult = _coreSearchService.executeWithoutTotal(searchQuery);

		if (searchResult != null) {
			if (searchResult.getRowsData().size() > 0) {
				RowData returnedRow = searchResult.getRowsData().get(0);
				return _containerDynamicItemService.getById(itemDefinitionVersion.getId(), (Long) returnedRow.getRowValues().get(0), filter);
			}
		}

		return null;
	}

	/**
	 * Builds a one-row query with an EQUALS condition on the given field.
	 */
	private ItemQuery createItemQuery(ItemDefinitionVersion itemDefinitionVersion, FieldDefinitionVersion fieldDefVersion, String valueToSearch) {
		ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, 1);

		// When the definition has an active external data source, that source's definition is
		// attached so the query can be routed to it.
		if (itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion() != null) {
			itemQuery.setExternalDataSourceDefinition(itemDefinitionVersion.findActiveExternalDataSourceDefinitionVersion().getDefinition());
		}

		itemQuery.add(FieldQueryCondition.build(fieldDefVersion, ConstraintType.EQUALS, valueToSearch));
		return itemQuery;
	}
}
