/*
 * Builds SearchQuery objects for global, keyword and single-field searches over a set of item
 * definitions, plus the default view that carries grid columns, filters and paging. The public
 * build methods all funnel into buildForSingleFieldOrGlobal. It first drops external-source items
 * from mixed sets and collects each item's fields and logical types into maps shared by the later
 * steps. Then, for each item, it either turns the search value into a condition tree or builds an
 * item query with no select condition, adding business permission conditions for internal-database
 * searches. Conditions come from sorting fields into date, numeric and text lists, choosing a
 * full-text contains path or a wildcard/equals path, and joining per-value conditions left to
 * right with their AND/OR operators.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldGuiType;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.LogicalDataTypeCast;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.SearchingConstants;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.FullTextQueryCondition;
import com.lorlarix.footprints.core.search.query.GridFilterType;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchColumn;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchQueryType;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class which can build a search query
 */
@Component
public class DefaultGlobalQueryBuilder implements GlobalQueryBuilder {

    private static final Log LOG = LogFactory.getLog();
    /**
     * Negated constraints; when a value falls back to wildcard matching, any of these turns
     * WILDCARD into NOT_WILDCARD so the negation is kept.
     */
    private static final List<ConstraintType> NOT_CONSTRAINTS =
            Lists.newArrayList(ConstraintType.NOT_CONTAINS, ConstraintType.NOT_EQUALS, ConstraintType.NOT_WILDCARD);
    /**
     * Constraints sent to buildQueryForContains, but only when checkSearchValueForContains allows
     * full-text search for the item query.
     */
    private static final List<ConstraintType> CONTAINS_CONSTRAINTS =
            Lists.newArrayList(ConstraintType.CONTAINS, ConstraintType.NOT_CONTAINS, ConstraintType.KEYWORD);

    @Autowired
    private SearchHelper _searchHelper;
    @Autowired
    private SearchSecurityHelper _searchSecurityHelper;
    @Autowired
    private ConstraintValueParser _parser;
    @Autowired
    private DataAccessService _dataAccessService;
    /**
     * Cached provider; it stays null until getDatabaseProvider first fetches it from the data
     * access service.
     */
    private DatabaseProvider _databaseProvider;

    /**
     * Fetches the provider on first call and returns the cached instance after that.
     */
    public DatabaseProvider getDatabaseProvider() {
        if (_databaseProvider == null) {
            _databaseProvider = _dataAccessService.getDatabaseProvider();
        }
        return _databaseProvider;
    }

    /**
     * Passes singleField as true. Fields are then searched whether or not they are marked globally
     * searched, and ITEM_NUMBER text fields are matched as ordinary text.
     */
    @Override
    public SearchQuery buildForSingleField(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint,
            int recordsPerItem, GridParameters gridParameters, String fieldName, boolean skipBusinessPermissions) {
        return buildForSingleFieldOrGlobal(items, searchForValue, constraint, recordsPerItem, gridParameters, fieldName, true,
                skipBusinessPermissions);
    }

    /**
     * Passes singleField as false, so only globally searched fields qualify, even when a fieldName
     * narrows the search to one field.
     */
    @Override
    public SearchQuery buildForKeywordSearch(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint,
            int recordsPerItem, GridParameters gridParameters, String fieldName, boolean skipBusinessPermissions) {
        return buildForSingleFieldOrGlobal(items, searchForValue, constraint, recordsPerItem, gridParameters, fieldName, false,
                skipBusinessPermissions);
    }

    /**
     * Shared worker for every build variant. Note that it changes the caller's items collection
     * (external items may be removed) and the per-item field sets held in the local fields map.
     */
    private SearchQuery buildForSingleFieldOrGlobal(Collection<ItemDefinitionVersion> items, String searchForValue,
            ConstraintType constraint, int recordsPerItem, GridParameters gridParameters, String fieldName, boolean singleField,
            boolean skipBusinessPermissions) {
        SearchQuery searchQuery = new SearchQuery();
        searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
        searchQuery.setQueryType(SearchQueryType.GLOBAL.name().toLowerCase());

        ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion = null;

        // After this call the items are either all external or all internal, so the external
        // branch below runs for every item or for none.
        excludeExternalSourcesInGlobalSearch(items);

        Map<Long, Set<FieldDefinitionVersion>> fields = Maps.newHashMap();
        Map<Long, LogicalDataType> fieldLogicalTypes = Maps.newHashMap();
        // Fills fields (definition id to field set) and fieldLogicalTypes as side effects; the
        // returned map gives the cast type for each generated field name, which is used for
        // sorting.
        Map<String, LogicalDataTypeCast> fieldTypes = getAllFieldTypes(items, fields, fieldLogicalTypes);

        for (ItemDefinitionVersion searchItem : items) {
            // Switches the whole query's search source to the item's external source. Because of
            // the exclusion above, this only happens when every item is external.
            Boolean isConnectedToExternalSource = searchItem.getIsConnectedToExternalSource();
            if (isConnectedToExternalSource != null && isConnectedToExternalSource) {
                externalDataSourceDefinitionVersion = searchItem.findActiveExternalDataSourceDefinitionVersion();
                setSearchQueryExternalSource(searchQuery, externalDataSourceDefinitionVersion);
            }

            // Items whose definition has no field versions get no item query at all, not even an
            // unfiltered one.
            if (fields.get(searchItem.getDefinition().getId()).isEmpty()) {
                continue;
            }

            // Stays null when permissions are skipped; addBusinessCondition then adds nothing.
            PersistableQueryCondition businessCondition = null;
            if (!skipBusinessPermissions) {
                businessCondition = _searchSecurityHelper.getBusinessConditions(searchItem);
            }

            // A missing constraint, a missing value, or a value accepted by
            // RegexpUtils.isAsteriskString means "match everything", so the item gets a query with
            // no select condition in the else branch.
            if (constraint != null && searchForValue != null && !RegexpUtils.isAsteriskString(searchForValue)) {
                ItemQuery itemQuery = ItemQuery.build(searchItem, recordsPerItem);
                PersistableQueryCondition selectCondition = createItemQueryConditionForGlobalSearch(searchForValue, constraint,
                        searchItem, itemQuery, fields, fieldLogicalTypes, fieldName, singleField);

                // A null condition means no search string produced a condition for this item's
                // fields, so the item is left out of the result instead of returning all its rows.
                if (selectCondition == null) {
                    continue;
                }

                // Computed after the select condition is built. If a fieldName was given, this
                // item's set in fields has already been cut down to that one field.
                itemQuery.setItemFieldNames(_searchHelper.getItemFieldNamesForSorting(searchItem, gridParameters, fieldTypes, fields));
                itemQuery.add(selectCondition);

                if (searchQuery.getSearchSource() == SearchSource.INTERNAL_DATABASE) {
                    addBusinessCondition(businessCondition, itemQuery);
                }

                searchQuery.add(itemQuery);
            } else {
                createItemQueryForDefaultSearch(recordsPerItem, gridParameters, searchQuery, externalDataSourceDefinitionVersion, fields,
                        fieldTypes, searchItem, businessCondition);
            }
        }

        // Runs even when no item query was added, so the query always carries one default view.
        addDefaultView(searchQuery, gridParameters, items);
        if (LOG.isDebugEnabled()) {
            LOG.debug(searchQuery.toSql());
        }

        return searchQuery;
    }

    /**
     * Create ItemQuery conditions for global search
     *
     * @param searchForValue    search for value
     * @param constraint        constraint during search
     * @param searchItem        item to add data for
     * @param itemQuery         query for execution
     * @param fields            fields for item
     * @param fieldLogicalTypes field data types for all items
     * @param fieldName         name or role of the only field to search, or null
     * @param singleField       true if this is single field (simple) search, otherwise - global field search
     * @return search condition
     */
    private PersistableQueryCondition createItemQueryConditionForGlobalSearch(String searchForValue, ConstraintType constraint,
            ItemDefinitionVersion searchItem, ItemQuery itemQuery, Map<Long, Set<FieldDefinitionVersion>> fields,
            Map<Long, LogicalDataType> fieldLogicalTypes, String fieldName, boolean singleField) {
        // The set in fieldsToSearch is the same object stored in fields, so clearing it narrows
        // this item's entry for every later reader of the map.
        PersistableQueryCondition selectCondition;

        Set<FieldDefinitionVersion> fieldsToSearch = fields.get(searchItem.getDefinition().getId());
        if (fieldName != null) {
            // A null result from getFieldByNameOrRole is stored as is; fillFieldLists skips null
            // entries, which leaves all lists empty and yields no condition.
            fieldsToSearch.clear();
            fieldsToSearch.add(_searchHelper.getFieldByNameOrRole(searchItem, fieldName));
        }
        List<FieldDefinitionVersion> numericFields = new ArrayList<FieldDefinitionVersion>();
        List<FieldDefinitionVersion> textFields = new ArrayList<FieldDefinitionVersion>();
        List<FieldDefinitionVersion> dateFields = new ArrayList<FieldDefinitionVersion>();
        fillFieldLists(fieldsToSearch, fieldLogicalTypes, numericFields, textFields, dateFields, singleField);
        // Must run before conditions are built, because fillConditionWithFields copies the
        // category tree ids from itemQuery onto category tree field conditions.
        _searchHelper.setCategoryTreeIds(searchItem, itemQuery);

        selectCondition = null;
        ConstraintValue searchValue = _parser.buildConstraintValue(searchForValue, constraint);
        if (CONTAINS_CONSTRAINTS.contains(constraint)) {
            // When full-text is not usable, contains-style constraints fall back to the equals
            // path with WILDCARD, or NOT_WILDCARD for NOT_CONTAINS. KEYWORD and CONTAINS both
            // become WILDCARD.
            if (checkSearchValueForContains(searchForValue, itemQuery)) {
                selectCondition =
                        buildQueryForContains(constraint, searchValue, numericFields, textFields, dateFields, searchItem, itemQuery,
                                singleField);
            } else {
                ConstraintType constraintType = ConstraintType.WILDCARD;
                if (NOT_CONSTRAINTS.contains(constraint)) {
                    constraintType = ConstraintType.NOT_WILDCARD;
                }
                selectCondition =
                        buildQueryForEquals(constraintType, searchValue, numericFields, textFields, dateFields, searchItem, itemQuery,
                                singleField);
            }
        } else {
            selectCondition =
                    buildQueryForEquals(constraint, searchValue, numericFields, textFields, dateFields, searchItem, itemQuery, singleField);
        }
        return selectCondition;
    }

    /**
     * Builds an item query with an empty condition list, so every record of the item qualifies
     * apart from business conditions. It attaches the external source definition when one was
     * found in an earlier or the current iteration.
     */
    private void createItemQueryForDefaultSearch(int recordsPerItem, GridParameters gridParameters, SearchQuery searchQuery,
            ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion, Map<Long, Set<FieldDefinitionVersion>> fields,
            Map<String, LogicalDataTypeCast> fieldTypes, ItemDefinitionVersion searchItem, PersistableQueryCondition businessCondition) {
        ItemQuery itemQuery = ItemQuery.build(searchItem, new ArrayList(), recordsPerItem);
        _searchHelper.setCategoryTreeIds(searchItem, itemQuery);
        itemQuery.setItemFieldNames(_searchHelper.getItemFieldNamesForSorting(searchItem, gridParameters, fieldTypes, fields));

        if (externalDataSourceDefinitionVersion != null) {
            itemQuery.setExternalDataSourceDefinition(externalDataSourceDefinitionVersion.getDefinition());
        }

        if (searchQuery.getSearchSource() == SearchSource.INTERNAL_DATABASE) {
            addBusinessCondition(businessCondition, itemQuery);
        }
        searchQuery.add(itemQuery);
    }

    /**
     * Enforces business permissions and searches every globally searched field, since fieldName is
     * null.
     */
    @Override
    public SearchQuery build(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint,
            int recordsPerItem, GridParameters gridParameters) {
        return buildForSingleFieldOrGlobal(items, searchForValue, constraint, recordsPerItem, gridParameters, null, false, false);
    }

    /**
     * Same as build above, except that the caller decides whether business permission conditions
     * are added.
     */
    public SearchQuery build(Collection<ItemDefinitionVersion> items, String searchForValue, ConstraintType constraint,
            int recordsPerItem, GridParameters gridParameters, boolean skipBusinessPermissions) {
        return buildForSingleFieldOrGlobal(items, searchForValue, constraint, recordsPerItem, gridParameters, null, false,
                skipBusinessPermissions);
    }

    /**
     * For each item, stores its field versions under the item's definition id, which is the key
     * later used to look up an item's fields; an item sharing a definition id with an earlier one
     * overwrites that entry. generateFieldNames adds each field's logical type to
     * fieldLogicalTypes and returns the names-to-casts map.
     */
    @Override
    public Map<String, LogicalDataTypeCast> getAllFieldTypes(Collection<ItemDefinitionVersion> items,
            Map<Long, Set<FieldDefinitionVersion>> itemFields, Map<Long, LogicalDataType> fieldLogicalTypes) {
        Map<String, LogicalDataTypeCast> fields = Maps.newHashMap();

        for (ItemDefinitionVersion item : items) {
            Set<FieldDefinitionVersion> fieldDefinitionVersions = item.findFieldDefinitionVersions();
            itemFields.put(item.getDefinition().getId(), fieldDefinitionVersions);
            _searchHelper.generateFieldNames(fieldLogicalTypes, fields, fieldDefinitionVersions);
        }

        return fields;
    }

    /**
     * The source comes from the external definition; a null definition version would throw here.
     */
    private void setSearchQueryExternalSource(SearchQuery searchQuery, ExternalDataSourceDefinitionVersion externalDataSourceDefinitionVersion) {
        searchQuery.setSearchSource(externalDataSourceDefinitionVersion.getSourceForSearch());
    }

    private void addBusinessCondition(PersistableQueryCondition businessCondition, ItemQuery itemQuery) {
        if (businessCondition != null) {
            itemQuery.add(businessCondition);
        }
    }

    /**
     * Replaces any existing views with a single default view linked back to the query. Without
     * grid parameters the view has no columns and no limit, offset or page is set.
     */
    @Override
    public void addDefaultView(SearchQuery searchQuery, GridParameters gridParameters, Collection<ItemDefinitionVersion> items) {
        SearchView defaultView = new SearchView();
        defaultView.setIsDefaultView(true);
        defaultView.setSearchQuery(searchQuery);
        searchQuery.setSearchViews(Sets.newHashSet(defaultView));
        if (gridParameters != null) {
            defaultView.setShowFields(getSearchColumns(items, gridParameters));
            searchQuery.setLimit(gridParameters.getLimit());
            searchQuery.setStartFrom(gridParameters.getOffset());
            searchQuery.setPage(gridParameters.getPage());
        }
    }

    /**
     * Builds one column for each field that the grid filters, sorts or groups, plus the fixed
     * special columns. A grid key matches a field by role name first and then by the unique alias
     * from getUniqueAlias, not by the field's internal name. Results pass through a set, so list
     * order is not meaningful; the sequence values carry the ordering.
     */
    private List<SearchColumn> getSearchColumns(Collection<ItemDefinitionVersion> items, GridParameters gridParameters) {
        Set<SearchColumn> result = Sets.newHashSet();

        Map<String, Map<GridFilterType, Object>> filterFields = gridParameters.getFilterFields();
        Map<String, OrderType> groupFields = gridParameters.getGroupField();
        Map<String, OrderType> sortFields = gridParameters.getSortField();
        Map<String, Long> groupSequence = Maps.newHashMap();
        Map<String, Long> sortSequence = Maps.newHashMap();
        // Sequences record each key's position in the grid maps, so columns can be ordered after
        // the set loses their order.
        createSequenceMap(groupFields, groupSequence);
        createSequenceMap(sortFields, sortSequence);

        for (ItemDefinitionVersion idv : items) {
            for (FieldDefinitionVersion field : idv.findFieldDefinitionVersions()) {
                boolean isSortField = false;
                boolean isGroupField = false;
                OrderType groupOrder = null;
                OrderType sortOrder = null;
                // One sequence is shared by grouping and sorting. A field that is both grouped and
                // sorted ends up with its sort position, because the sort block runs second.
                Long sequence = null;

                String internalFieldName = getUniqueAlias(field);
                String roleName = null;
                if (field.getFieldRole() != null) {
                    roleName = field.getFieldRole().name();
                }
                String aliasName = getAliasName(roleName, internalFieldName, groupFields, sortFields, filterFields);
                String filterFieldName = getFilterFieldName(roleName, internalFieldName, filterFields);

                if (groupFields != null && !groupFields.isEmpty()) {
                    isGroupField = groupFields.containsKey(roleName) || groupFields.containsKey(internalFieldName);
                    if (isGroupField) {
                        // The role-name entry wins; the alias entry and its sequence are used only
                        // when the role lookup returns null.
                        groupOrder = groupFields.get(roleName);
                        if (groupOrder == null) {
                            groupOrder = groupFields.get(internalFieldName);
                            sequence = groupSequence.get(internalFieldName);
                        } else {
                            sequence = groupSequence.get(roleName);
                        }
                    }
                }
                if (sortFields != null && !sortFields.isEmpty()) {
                    isSortField = sortFields.containsKey(roleName) || sortFields.containsKey(internalFieldName);
                    if (isSortField) {
                        sortOrder = sortFields.get(roleName);
                        if (sortOrder == null) {
                            sortOrder = sortFields.get(internalFieldName);
                            sequence = sortSequence.get(internalFieldName);
                        } else {
                            sequence = sortSequence.get(roleName);
                        }
                    }
                }

                // Fields that the grid does not filter, sort or group produce no column.
                if (filterFieldName == null && !isSortField && !isGroupField) {
                    continue;
                }

                Map<GridFilterType, Object> filters = null;
                if (filterFieldName != null) {
                    filters = filterFields.get(filterFieldName);
                }
                SearchColumn searchColumn =
                        buildFilteredSearchColumn(field, filters, isSortField, isGroupField, sortOrder, groupOrder, aliasName, sequence);
                result.add(searchColumn);
            }
        }

        addSpecialColumns(groupFields, sortFields, groupSequence, sortSequence, filterFields, result);

        return Lists.newArrayList(result);
    }

    /**
     * Numbers keys from 0 in the map's iteration order; for example, keys A then B map to 0 and 1.
     * A null map leaves sequenceMap empty.
     */
    private void createSequenceMap(Map<String, OrderType> fields, Map<String, Long> sequenceMap) {
        if (fields != null) {
            long i = 0;
            for (String key : fields.keySet()) {
                sequenceMap.put(key, i++);
            }
        }
    }

    /**
     * Returns the key under which this field's filters are stored, trying the role name first and
     * then the internal alias; it returns null when neither is present or there are no filters.
     */
    private String getFilterFieldName(String roleName, String internalFieldName, Map<String, Map<GridFilterType, Object>> filterFields) {
        String filterFieldName = null;
        if (MapUtils.isNotEmpty(filterFields)) {
            if (roleName != null && filterFields.containsKey(roleName)) {
                filterFieldName = roleName;
            } else if (filterFields.containsKey(internalFieldName)) {
                filterFieldName = internalFieldName;
            }
        }
        return filterFieldName;
    }

    /**
     * Returns the grid key naming this field in any of the filter, sort or group maps, preferring
     * the role name. For example, if the role is ITEM_NUMBER and the sort map has key ITEM_NUMBER,
     * the alias is ITEM_NUMBER even when the field's own alias is also present.
     */
    private String getAliasName(String roleName, String internalFieldName, Map<String, OrderType> groupFields, Map<String, OrderType> sortFields,
                                Map<String, Map<GridFilterType, Object>> filterFields) {
        String alias = null;
        Set<String> gridFields = Sets.newHashSet();
        if (filterFields != null) {
            gridFields.addAll(filterFields.keySet());
        }
        if (sortFields != null) {
            gridFields.addAll(sortFields.keySet());
        }
        if (groupFields != null) {
            gridFields.addAll(groupFields.keySet());
        }
        
        if (gridFields.contains(roleName)) {
            alias = roleName;
        } else if (gridFields.contains(internalFieldName)) {
            alias = internalFieldName;
        }
        return alias;
    }

    /**
     * Adds columns for the four fixed names, which match no field definition. Each is added only
     * if the grid names it in the group, sort or filter map, and a name used in several maps adds
     * a separate column for each use.
     */
    private void addSpecialColumns(Map<String, OrderType> groupFields, Map<String, OrderType> sortFields, Map<String, Long> groupSequence,
            Map<String, Long> sortSequence, Map<String, Map<GridFilterType, Object>> filterFields, Set<SearchColumn> result) {
        if (groupFields != null && !groupFields.isEmpty()) {
            addGroupedSearchColumn(groupFields, result, "containerExternalName", groupSequence.get("containerExternalName"));
            addGroupedSearchColumn(groupFields, result, "itemExternalName", groupSequence.get("itemExternalName"));
            addGroupedSearchColumn(groupFields, result, ReservedFieldName.REL_TYPE.name(), groupSequence.get(ReservedFieldName.REL_TYPE.name()));
            addGroupedSearchColumn(groupFields, result, ReservedFieldName.REL_SIDE.name(), groupSequence.get(ReservedFieldName.REL_SIDE.name()));
        }

        if (sortFields != null && !sortFields.isEmpty()) {
            addSortedSearchColumn(sortFields, result, "containerExternalName", sortSequence.get("containerExternalName"));
            addSortedSearchColumn(sortFields, result, "itemExternalName", sortSequence.get("itemExternalName"));
            addSortedSearchColumn(sortFields, result, ReservedFieldName.REL_TYPE.name(), sortSequence.get(ReservedFieldName.REL_TYPE.name()));
            addSortedSearchColumn(sortFields, result, ReservedFieldName.REL_SIDE.name(), sortSequence.get(ReservedFieldName.REL_SIDE.name()));
        }

        if (filterFields != null && !filterFields.isEmpty()) {
            addFilteredSearchColumn(filterFields, result, "containerExternalName");
            addFilteredSearchColumn(filterFields, result, "itemExternalName");
            addFilteredSearchColumn(filterFields, result, ReservedFieldName.REL_TYPE.name());
            addFilteredSearchColumn(filterFields, result, ReservedFieldName.REL_SIDE.name());
        }
    }

    /**
     * The sequence may be null when the name is absent from the group map; in that case nothing is
     * added anyway.
     */
    private void addGroupedSearchColumn(Map<String, OrderType> groupFields, Set<SearchColumn> result, String fieldName, Long sequence) {
        if (groupFields.containsKey(fieldName)) {
            SearchColumn searchColumn = createSearchColumn(fieldName);
            searchColumn.setIsGroupField(true);
            searchColumn.setGroupOrder(groupFields.get(fieldName));
            searchColumn.setAlias(fieldName);
            searchColumn.setSequence(sequence);
            result.add(searchColumn);
        }
    }

    /**
     * Uses only the first entry in the filter map's iteration order. The value is converted with
     * toString, and an empty filter map makes next() throw.
     */
    private void addFilteredSearchColumn(Map<String, Map<GridFilterType, Object>> filterFields, Set<SearchColumn> result, String fieldName) {
        if (filterFields.containsKey(fieldName)) {
            Map<GridFilterType, Object> filterMap = filterFields.get(fieldName);
            SearchColumn searchColumn = createSearchColumn(fieldName);
            searchColumn.setIsFilteredField(true);
            searchColumn.setFirstFilter(getString(filterMap.values().iterator().next()));
            searchColumn.setFirstFilterCondition(filterMap.keySet().iterator().next());
            result.add(searchColumn);
        }
    }

    private void addSortedSearchColumn(Map<String, OrderType> sortFields, Set<SearchColumn> result, String fieldName, Long sequence) {
        if (sortFields.containsKey(fieldName)) {
            SearchColumn searchColumn = createSearchColumn(fieldName);
            searchColumn.setIsSortField(true);
            searchColumn.setSortOrder(sortFields.get(fieldName));
            searchColumn.setAlias(fieldName);
            searchColumn.setSequence(sequence);
            result.add(searchColumn);
        }
    }

    /**
     * The column is named by the field's internal name, while the alias keeps the grid key (role
     * name or unique alias) that matched it.
     */
    private SearchColumn buildFilteredSearchColumn(FieldDefinitionVersion field, Map<GridFilterType, Object> filters, boolean isSortField,
            boolean isGroupField, OrderType sortOrder, OrderType groupOrder, String aliasName, Long sequence) {
        SearchColumn searchColumn = createSearchColumn(field.getInternalName());
        if (filters != null) {
            _searchHelper.fillFilters(searchColumn, filters);
        }
        searchColumn.setIsGroupField(isGroupField);
        searchColumn.setIsSortField(isSortField);
        searchColumn.setSortOrder(sortOrder);
        searchColumn.setGroupOrder(groupOrder);
        searchColumn.setAlias(aliasName);
        searchColumn.setSequence(sequence);
        return searchColumn;
    }

    /**
     * Null-tolerant toString, so a null filter value becomes a null filter string.
     */
    private String getString(Object obj) {
        if (obj == null) {
            return null;
        }
        return obj.toString();
    }

    private SearchColumn createSearchColumn(String internalName) {
        SearchColumn searchColumn = new SearchColumn();
        searchColumn.setName(internalName);
        return searchColumn;
    }

    /**
     * Excludes items connected to external data sources from simple and global search,
     * unless all searched items are connected to external data sources.
     *
     * @param allItems all items which should be included during search
     */
    private void excludeExternalSourcesInGlobalSearch(Collection<ItemDefinitionVersion> allItems) {
        // Changes the given collection in place. For example, with three items of which one is
        // external, that one is removed and two remain; with all three external, nothing is
        // removed and the search goes to the external source.
        Set<ItemDefinitionVersion> externalItems = Sets.newHashSet();
        for (ItemDefinitionVersion itemDefinitionVersion : allItems) {
            Boolean isConnectedToExternalSource = itemDefinitionVersion.getIsConnectedToExternalSource();
            if (isConnectedToExternalSource != null && isConnectedToExternalSource) {
                externalItems.add(itemDefinitionVersion);
            }
        }
        if (externalItems.size() != allItems.size() && !externalItems.isEmpty()) {
            allItems.removeAll(externalItems);
        }
    }

    /**
     * Builds one condition for each parsed search string and joins them in order. For NOT_EQUALS
     * the join operator is flipped (OR becomes AND), so "not A or B" means not A and not B. A null
     * or empty value yields null.
     */
    private PersistableQueryCondition buildQueryForEquals(ConstraintType constraint, ConstraintValue searchValue,
            List<FieldDefinitionVersion> numericFields, List<FieldDefinitionVersion> textFields, List<FieldDefinitionVersion> dateFields,
            ItemDefinitionVersion item, ItemQuery itemQuery, boolean singleField) {
        PersistableQueryCondition selectCondition = null;
        if (searchValue != null && searchValue.getSearchStrings().size() > 0) {
            for (SearchString object : searchValue.getSearchStrings()) {
                SearchOperator operator = object.getSearchOperator();
                if (constraint.equals(ConstraintType.NOT_EQUALS)) {
                    operator = getOppositeOperator(operator);
                }
                PersistableQueryCondition condition = null;
                // Identifiers go to the item's ITEM_NUMBER field in global mode, or in
                // single-field mode when the only text field has the ITEM_NUMBER role. An item
                // without such a field adds no condition for that value.
                if (object.getString() instanceof Identifier
                        && (!singleField || textFields.size() == 1 && FieldRole.ITEM_NUMBER.equals(textFields.get(0).getFieldRole()))) {
                    FieldDefinitionVersion identifierField = item.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
                    if (identifierField != null) {
                        condition = _searchHelper.getIdentifierCondition((Identifier) object.getString(), identifierField, constraint);
                    }
                } else if (object.getString() instanceof String || object.getString() instanceof Identifier && singleField) {
                    condition = fillConditionsForEquals(constraint, numericFields, textFields, dateFields, itemQuery, object);
                }
                selectCondition = joinConditions(selectCondition, operator, condition);
            }
        }
        return selectCondition;
    }

    /**
     * Fields are ORed, so a match in any field counts; for NOT_EQUALS they are ANDed, so the value
     * must differ in every field. A wildcard string switches only the text fields to WILDCARD or
     * NOT_WILDCARD, while date and numeric fields keep the original constraint.
     */
    private PersistableQueryCondition fillConditionsForEquals(ConstraintType constraint, List<FieldDefinitionVersion> numericFields,
            List<FieldDefinitionVersion> textFields, List<FieldDefinitionVersion> dateFields, ItemQuery itemQuery, SearchString object) {
        Object searchString = object.getString();
        if (searchString instanceof Identifier) {
            // Identifiers are searched by their full identifier text.
            searchString = ((Identifier) searchString).getFullIdentifier();
        }
        String textString = searchString.toString();
        PersistableQueryCondition condition = new OrQueryCondition();
        if (constraint.equals(ConstraintType.NOT_EQUALS)) {
            condition = new AndQueryCondition();
        }
        ConstraintType constraintType = constraint;
        if (object.isWildcard()) {
            constraintType = ConstraintType.WILDCARD;
            if (NOT_CONSTRAINTS.contains(constraint)) {
                constraintType = ConstraintType.NOT_WILDCARD;
            }
        }
        fillConditionsForTextFields(constraintType, textFields, condition, textString, itemQuery);
        fillConditionsForDateFields(constraint, dateFields, condition, textString);
        fillConditionsForNumericFields(constraint, numericFields, condition, textString);
        return condition;
    }

    /**
     * For each parsed string: identifiers in global mode match ITEM_NUMBER, identifiers in
     * single-field mode use wildcard equality, and plain strings use contains on text fields plus
     * an EQUALS check on either numeric or date fields. NOT_CONTAINS flips the join operator and
     * ANDs fields, as in the equals path.
     */
    private PersistableQueryCondition buildQueryForContains(ConstraintType constraint, ConstraintValue searchValue,
            List<FieldDefinitionVersion> numericFields, List<FieldDefinitionVersion> textFields, List<FieldDefinitionVersion> dateFields,
            ItemDefinitionVersion item, ItemQuery itemQuery, boolean singleField) {
        PersistableQueryCondition selectCondition = null;
        for (SearchString string : searchValue.getSearchStrings()) {
            Object stringValue = string.getString();
            SearchOperator operator = string.getSearchOperator();
            if (constraint.equals(ConstraintType.NOT_CONTAINS)) {
                operator = getOppositeOperator(operator);
            }
            PersistableQueryCondition condition = null;
            if (stringValue instanceof Identifier
                    && (!singleField || textFields.size() == 1 && FieldRole.ITEM_NUMBER.equals(textFields.get(0).getFieldRole()))) {
                FieldDefinitionVersion field = item.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
                if (field != null) {
                    condition = _searchHelper.getIdentifierCondition((Identifier) stringValue, field, constraint);
                }
            } else if (stringValue instanceof String || singleField && stringValue instanceof Identifier) {
                if (stringValue instanceof Identifier) {
                    ConstraintType constraintType = ConstraintType.WILDCARD;
                    if (NOT_CONSTRAINTS.contains(constraint)) {
                        constraintType = ConstraintType.NOT_WILDCARD;
                    }
                    condition = fillConditionsForEquals(constraintType, numericFields, textFields, dateFields, itemQuery, string);
                } else {
                    String substring = (String) stringValue;
                    condition = new OrQueryCondition();
                    if (constraint.equals(ConstraintType.NOT_CONTAINS)) {
                        condition = new AndQueryCondition();
                    }
                    fillConditionsForTextFields(constraint, textFields, condition, substring, itemQuery);
                    // A quoted, non-wildcard value is also compared for equality against numeric
                    // fields with its quotes removed. Any other value is instead tried as a date
                    // against date fields, so one value never reaches both lists.
                    if (RegexpUtils.isQuoted(substring) && !string.isWildcard()) {
                        String subs = RegexpUtils.getStringWithoutQuotes(substring);
                        fillConditionsForNumericFields(ConstraintType.EQUALS, numericFields, condition, subs);
                    } else {
                        fillConditionsForDateFields(ConstraintType.EQUALS, dateFields, condition, substring);
                    }
                }
            }
            selectCondition = joinConditions(selectCondition, operator, condition);
        }
        return selectCondition;
    }

    /**
     * Any operator other than OR maps to OR, so only OR becomes AND.
     */
    private SearchOperator getOppositeOperator(SearchOperator operator) {
        SearchOperator searchOperator;
        if (operator.equals(SearchOperator.OR)) {
            searchOperator = SearchOperator.AND;
        } else {
            searchOperator = SearchOperator.OR;
        }
        return searchOperator;
    }

    /**
     * Builds a left-nested tree. With conditions c1, c2 (AND) and c3 (OR), the result is
     * OR(AND(c1, c2), c3). The first condition is wrapped alone in an AND or OR node. A null
     * condition leaves the current tree unchanged, and an operator that is neither AND nor OR
     * yields null.
     */
    private PersistableQueryCondition joinConditions(PersistableQueryCondition selectCondition, SearchOperator operator,
            PersistableQueryCondition condition) {
        PersistableQueryCondition multipleCondition = null;
        if (condition != null) {
            List<PersistableQueryCondition> conditions = new ArrayList<PersistableQueryCondition>();
            if (selectCondition != null) {
                conditions.add(selectCondition);
            }
            conditions.add(condition);
            if (operator.equals(SearchOperator.AND)) {
                multipleCondition = AndQueryCondition.build(conditions);
            } else if (operator.equals(SearchOperator.OR)) {
                multipleCondition = OrQueryCondition.build(conditions);
            }
        } else {
            multipleCondition = selectCondition;
        }
        return multipleCondition;
    }

    /**
     * Parses the value with the current user's profile date format, or the system date format when
     * there is no profile. A value that does not parse adds nothing, which is how non-date text
     * skips date fields.
     */
    private void fillConditionsForDateFields(ConstraintType constraint, List<FieldDefinitionVersion> dateFields,
            PersistableQueryCondition condition, String string) {
        DateTime date;
        String profileFormat = "MM/dd/yyyy";
        SystemProfile profile = UserUtils.getCurrentUserSystemProfile();
        if (profile == null) {
            profileFormat = _searchHelper.getSystemDateFormat();
        } else {
            profileFormat = profile.getDateFormat();
        }
        date = getDateTime(profileFormat, string);
        if (date != null) {
            // The parse is in UTC, so an input matching the pattern becomes midnight UTC of that
            // day, rendered as yyyy-MM-dd 00:00:00.0 for each date field.
            for (FieldDefinitionVersion field : dateFields) {
                ((QueryCondition) condition).add(FieldQueryCondition.build(field, constraint, date.toString("yyyy-MM-dd HH:mm:ss.S")));
            }
        }
    }

    /**
     * Adds nothing unless RegexpUtils.isRealNumber accepts the value. A value that isIntNumber
     * also accepts is compared against every numeric field; any other value is compared only
     * against REAL_NUMBER fields.
     */
    private void fillConditionsForNumericFields(ConstraintType constraint, List<FieldDefinitionVersion> numericFields,
            PersistableQueryCondition condition, String subs) {
        if (RegexpUtils.isRealNumber(subs)) {
            for (FieldDefinitionVersion field : numericFields) {
                if (field.getLogicalDataType().equals(LogicalDataType.REAL_NUMBER) || RegexpUtils.isIntNumber(subs)) {
                    ((QueryCondition) condition).add(FieldQueryCondition.build(field, constraint, subs));
                }
            }
        }
    }

    /**
     * Non-contains constraints get one condition per text field. Contains-style constraints put
     * all ordinary fields into one full-text condition and give each special field, as judged by
     * isSpecialField, its own condition. KEYWORD is sent as CONTAINS both ways.
     */
    private void fillConditionsForTextFields(ConstraintType constraint, List<FieldDefinitionVersion> textFields,
            PersistableQueryCondition condition, String string, ItemQuery itemQuery) {
        if (!constraint.equals(ConstraintType.CONTAINS) && !constraint.equals(ConstraintType.NOT_CONTAINS)
                && !constraint.equals(ConstraintType.KEYWORD)) {
            fillConditionWithFields(constraint, textFields, condition, string, itemQuery);
        } else {
            List<FieldDefinitionVersion> simpleTextFields = new ArrayList<FieldDefinitionVersion>();
            List<FieldDefinitionVersion> specialTextFields = new ArrayList<FieldDefinitionVersion>();
            for (FieldDefinitionVersion textField : textFields) {
                if (_searchHelper.isSpecialField(textField)) {
                    specialTextFields.add(textField);
                } else {
                    simpleTextFields.add(textField);
                }
            }

            if (CollectionUtils.isNotEmpty(simpleTextFields)) {
                if (constraint.equals(ConstraintType.KEYWORD)) {
                    FullTextQueryCondition containsCondition = FullTextQueryCondition.build(simpleTextFields, ConstraintType.CONTAINS, string);
                    ((QueryCondition) condition).add(containsCondition);
                } else {
                    FullTextQueryCondition containsCondition = FullTextQueryCondition.build(simpleTextFields, constraint, string);
                    ((QueryCondition) condition).add(containsCondition);
                }
            }

            if (constraint.equals(ConstraintType.KEYWORD)) {
                fillConditionWithFields(ConstraintType.CONTAINS, specialTextFields, condition, string, itemQuery);
            } else {
                fillConditionWithFields(constraint, specialTextFields, condition, string, itemQuery);
            }
        }
    }

    /**
     * Adds one field condition per field. Category tree fields also receive the item query's
     * category tree ids, which must already be set on itemQuery.
     */
    private void fillConditionWithFields(ConstraintType constraint, List<FieldDefinitionVersion> textFields,
            PersistableQueryCondition condition, String string, ItemQuery itemQuery) {
        for (FieldDefinitionVersion field : textFields) {
            FieldQueryCondition fieldCondition = FieldQueryCondition.build(field, constraint, string);
            ((QueryCondition) condition).add(fieldCondition);
            if (field.getFieldType().equals(FieldType.CATEGORYTREEFIELD)) {
                fieldCondition.setCategoryTreeDefnIds(itemQuery.getCategoryTreeDefnIds());
            }
        }
    }

    /**
     * In global mode only fields flagged as globally searched count; single-field mode takes any
     * field. Date types are checked first, then numeric, then text. In global mode ITEM_NUMBER
     * fields are kept out of the text list because identifiers reach them separately, and fields
     * of any other logical type are dropped.
     */
    private void fillFieldLists(Set<FieldDefinitionVersion> fieldsToSearch, Map<Long, LogicalDataType> fieldLogicalTypes,
            List<FieldDefinitionVersion> numericFields, List<FieldDefinitionVersion> textFields, List<FieldDefinitionVersion> dateFields,
            boolean singleField) {
        for (FieldDefinitionVersion fieldToSearch : fieldsToSearch) {
            if (fieldToSearch != null && (singleField || Boolean.TRUE.equals(fieldToSearch.getIsGloballySearched()))) {
                LogicalDataType logicalDataType = fieldLogicalTypes.get(fieldToSearch.getDefinition().getId());
                if (SearchingConstants.DATE_TIME_DATA_TYPES.contains(logicalDataType)) {
                    dateFields.add(fieldToSearch);
                } else if (SearchingConstants.NUMERIC_DATA_TYPES.contains(logicalDataType)) {
                    numericFields.add(fieldToSearch);
                } else {
                    FieldRole fieldRole = fieldToSearch.getFieldRole();
                    if (SearchingConstants.TEXT_DATA_TYPES.contains(logicalDataType) && (fieldRole == null
                            || !FieldRole.ITEM_NUMBER.equals(fieldRole) || singleField)) {
                        textFields.add(fieldToSearch);
                    }
                }
            }
        }
    }

    /**
     * Returns null for a blank format or for a value the pattern cannot parse; parse failures are
     * logged only at debug level.
     */
    private DateTime getDateTime(String profileDataFormat, String value) {
        DateTime date = null;
        if (!StringUtils.isBlank(profileDataFormat)) {
            DateTimeFormatter sdf = DateTimeFormat.forPattern(profileDataFormat).withZone(DateTimeZone.UTC);
            try {
                date = sdf.parseDateTime(value);
            } catch (IllegalArgumentException e) {
                LOG.debug("Exception while parsing date param", e);
            }
        }
        return date;
    }

    @Override
    public String getUniqueAlias(FieldDefinitionVersion field) {
        // The alias depends only on the external name and field type, so fields on different items
        // that share both get the same alias and match the same grid keys.
        return getUniqueAlias(field.getExternalName(), field.getFieldType());
    }

    @Override
    public String getUniqueAlias(String name, FieldType type) {
        // Builds "a" plus the hash of the lowercased name with '-' replaced by '_', then "_" and
        // the lowercased GUI type name. For example, a hash of -12345 and a GUI type TEXT give
        // "a_12345_text". A null name fails validation before it is used.
        String uiType = FieldGuiType.getType(type).name().toLowerCase();
        Validate.notNull(name, "field external name is null");
        return "a" + StringUtils.replace("" + name.toLowerCase().hashCode(), "-", "_") + "_" + uiType;
    }

    @Override
    public boolean checkSearchValueForContains(String searchForValue, ItemQuery itemQuery) {
        boolean isFullTextEnabled =
                itemQuery.getExternalDataSourceDefinition() == null && getDatabaseProvider().getFullTextEnabled() && itemQuery
                        .getTextFieldCount() <= getDatabaseProvider().getMaximumColumnsPerIndex();
        return RegexpUtils.isValidContainsExpression(searchForValue) && isFullTextEnabled;
    }

}
