/*
 * Supports item searches: it builds per-item queries, merges grid filter settings into a
 * SearchView, and turns that view's grouping, sorting and filters into query conditions. Grid
 * filters are first copied onto view columns by updateViewWithGridParameters. applyViewOnQuery
 * then drops item queries whose item does not match the view's filters and ANDs a filter condition
 * into the rest. Identifier conditions are shaped by the database's function-based index support
 * and vendor, and sort keys are resolved to internal names or PostgreSQL casts. The database
 * provider and vendor type are fetched on first use and cached in fields for the bean's lifetime.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;
import com.lorlarix.footprints.core.dataaccess.FunctionBasedIndexSupportType;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SqlFunction;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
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
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesConfigurationInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchHelper {

    /**
     * Fields with one of these roles count as special in isSpecialField, which keeps them out of
     * full-text conditions.
     */
    private static final List<FieldRole> SPECIAL_ROLES = Lists.newArrayList(FieldRole.ATTRIBUTE_CREATED_BY,
        FieldRole.IS_GLOBAL, FieldRole.ATTRIBUTE_UPDATED_BY);
    @Autowired
    private SearchSecurityHelper _searchSecurityHelper;
    @Autowired
    private GlobalQueryBuilder _globalQueryBuilder;
    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;
    @Autowired
    private DataAccessService _dataAccessService;
    /**
     * Not injected; getDatabaseProvider fills it on the first call and reuses it afterwards.
     */
    private DatabaseProvider _databaseProvider;
    /**
     * Cached separately from _databaseProvider by ifPostgresDatabase, which reads the vendor
     * straight from the data access service.
     */
    private DatabaseVendorType _databaseVendorType;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    public DatabaseProvider getDatabaseProvider() {
        if (_databaseProvider == null) {
            _databaseProvider = _dataAccessService.getDatabaseProvider();
        }
        return _databaseProvider;
    }

    /**
     * A null container gives an empty list; otherwise the container's item versions are narrowed
     * to those the current viewer may see.
     */
    public Collection<ItemDefinitionVersion> fetchItemsByContainer(ContainerDefinitionVersion parentContainer) {
        if (parentContainer == null) {
            return Collections.emptyList();
        }
        return _searchSecurityHelper.filterItemsByViewingPermissions(parentContainer.findItemDefinitionVersions());
    }

    public boolean checkIsConnectedToExternalSource(Set<ItemDefinitionVersion> items) {
        boolean isConnectedToExternalSource = false;
        // The result is true when any item's flag is true, whatever the set's iteration order.
        // An empty set gives false.
        for (ItemDefinitionVersion searchItem : items) {
            // Boolean.TRUE.equals treats a null flag as false.
            if (Boolean.TRUE.equals(searchItem.getIsConnectedToExternalSource())) {
                isConnectedToExternalSource = true;
            }
        }
        return isConnectedToExternalSource;
    }

    /**
     * Reads the tenant partition's system preferences on every call, with no caching.
     */
    public String getSystemDateFormat() {
        SystemPreferencesConfigurationInfo ssInfo =
            _configurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_PREFERENCES_CONFIGURATION, SystemPreferencesConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.getId());
        SystemPreferences systemPreferences = ssInfo.toSystemPreferences();
        return systemPreferences.getDateFormat();
    }

    /**
     * Reads the same tenant partition preferences as getSystemDateFormat, again on every call.
     */
    public Integer getMaxItemsNumberDefaultSearch() {
        SystemPreferencesConfigurationInfo ssInfo =
            _configurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_PREFERENCES_CONFIGURATION, SystemPreferencesConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.getId());
        SystemPreferences systemPreferences = ssInfo.toSystemPreferences();
        return systemPreferences.getMaxItemsNumberDefaultSearch();
    }

    /**
     * Builds a condition matching an identifier either exactly or as the tail of the stored value.
     * When function-based indexes are supported, both the column (via REVERSE) and the values are
     * reversed, turning a leading wildcard into a trailing one. Example with support and no
     * prefix: "123" gives REVERSE(col) = "321" OR REVERSE(col) matching "321-*", i.e. stored
     * values equal to 123 or ending in "-123". Values are lowercased, and on PostgreSQL the column
     * is also wrapped in LOWER, so matching ignores case.
     */
    public PersistableQueryCondition getIdentifierCondition(Identifier identifier, FieldDefinitionVersion field,
        ConstraintType operation) {
        // if the database support function based indexes
        FunctionBasedIndexSupportType functionBasedIndexSupportType =
            getDatabaseProvider().getFunctionBasedIndexSupportType();
        DatabaseVendorType dbType = getDatabaseProvider().getDatabaseVendorType();
        Definition definition = field.getDefinition();
        // optimize queries based on full identifier only when
        // function based indexes are supported

        String internalName = getInternalName(field, functionBasedIndexSupportType, dbType);
        // Every asterisk the user typed is removed; the wildcard is added back below in a fixed
        // position.
        String fullIdentifier = StringUtils.replace(identifier.getFullIdentifier(), "*", "");
        // Keeps the unreversed value because the wildcard form must be built from it and then
        // reversed as a whole.
        String fullIdentifierInitial = fullIdentifier;
        if (!FunctionBasedIndexSupportType.NO_SUPPORT.equals(functionBasedIndexSupportType)) {
            fullIdentifier = StringUtils.reverse(fullIdentifier);
        }

        ConstraintType equalsOperator = ConstraintType.EQUALS;
        ConstraintType likeOperator = ConstraintType.WILDCARD;
        // Only these three operations are negative; every other operation, such as EQUALS or
        // WILDCARD, builds the positive pair.
        boolean negativeCondition = operation.equals(ConstraintType.NOT_CONTAINS)
            || operation.equals(ConstraintType.NOT_WILDCARD) || operation.equals(ConstraintType.NOT_EQUALS);

        if (negativeCondition) {
            equalsOperator = ConstraintType.NOT_EQUALS;
            likeOperator = ConstraintType.NOT_WILDCARD;
        }

        PersistableQueryCondition equalCondition =
            FieldQueryCondition.build(internalName, LogicalDataType.STRING, FieldType.TEXTFIELD, false, equalsOperator,
                fullIdentifier.toLowerCase(), definition);

        // if an explicit prefix is present in the search argument
        if (identifier.getPrefix() != null) {
            // With a prefix the identifier is complete, so only the exact-match condition is
            // returned and no wildcard is built.
            return equalCondition;
        }

        String wildCardIdentifier = fullIdentifierInitial;
        // A bare number is matched as the number part after a dash: "42" becomes "*-42". Anything
        // else becomes "*abc", matching any value ending in "abc".
        if (RegexpUtils.isIntNumber(wildCardIdentifier)) {
            wildCardIdentifier = "*-" + wildCardIdentifier;
        } else {
            wildCardIdentifier = "*" + wildCardIdentifier;
        }
        // Reversal happens after the wildcard is prepended, so "*-42" becomes "24-*" and the
        // wildcard ends up trailing, like the reversed column.
        if (!FunctionBasedIndexSupportType.NO_SUPPORT.equals(functionBasedIndexSupportType)) {
            wildCardIdentifier = StringUtils.reverse(wildCardIdentifier);
        }

        PersistableQueryCondition wildcardCondition =
            FieldQueryCondition.build(internalName, LogicalDataType.STRING, FieldType.TEXTFIELD, false, likeOperator,
                wildCardIdentifier.toLowerCase(), definition);

        // For a negative search, the value must be neither equal nor a suffix match, so the two
        // parts are ANDed rather than ORed.
        if (negativeCondition) {
            return new AndQueryCondition(Lists.newArrayList(equalCondition, wildcardCondition));
        }

        return new OrQueryCondition(Lists.newArrayList(equalCondition, wildcardCondition));

    }

    /**
     * Builds the column expression for identifier searches from the field's internal name.
     * Example: with index support on PostgreSQL the result is "REVERSE(LOWER(name))"; without
     * support on another vendor it is just the bare internal name. The opening and closing parts
     * are appended under the same conditions, so parentheses always balance.
     */
    private String getInternalName(FieldDefinitionVersion field,
        FunctionBasedIndexSupportType functionBasedIndexSupportType, DatabaseVendorType dbType) {
        StringBuilder internalNameBuilder = new StringBuilder();
        if (!FunctionBasedIndexSupportType.NO_SUPPORT.equals(functionBasedIndexSupportType)) {
            internalNameBuilder.append(SqlFunction.REVERSE.name() + "(");
        }
        // wrap in LOWER function for PostgreSQL identifier search
        if (dbType.equals(DatabaseVendorType.POSTGRESQL)) {
            internalNameBuilder.append(SqlFunction.LOWER.name() + "(");
        }
        internalNameBuilder.append(field.getInternalName());
        if (dbType.equals(DatabaseVendorType.POSTGRESQL)) {
            internalNameBuilder.append(")");
        }
        if (!FunctionBasedIndexSupportType.NO_SUPPORT.equals(functionBasedIndexSupportType)) {
            internalNameBuilder.append(")");
        }

        return internalNameBuilder.toString();
    }

    /**
     * Tries the name as a field internal name first, then as a FieldRole constant after
     * uppercasing, e.g. "item_number" resolves to the field with role ITEM_NUMBER. An unknown role
     * name, or a null name, makes valueOf throw, and null is returned.
     */
    public FieldDefinitionVersion getFieldByNameOrRole(ItemDefinitionVersion item, String fieldName) {
        FieldDefinitionVersion field = item.findFieldByInternalName(fieldName);
        if (field == null) {
            FieldRole role = null;
            try {
                role = FieldRole.valueOf(fieldName.toUpperCase());
            } catch (Throwable ex) {
                // field is still null here, so this returns null.
                return field;
            }
            if (role != null) {
                field = item.findFieldByFieldRole(role);
            }
        }
        return field;
    }

    /**
     * Copies the OR-filtering flag and the grid's column filters onto the view. Each shown column
     * takes the filter keyed by its alias or else its name. Filters left without a column become
     * new columns appended to the view. Nothing happens if either argument is null.
     */
    public void updateViewWithGridParameters(GridParameters gridParameters, SearchView view) {
        if (gridParameters != null && view != null) {
            view.setOrFiltering(gridParameters.getOrFiltering());
            // The copy lets matched entries be removed without changing the grid parameters' own
            // map.
            Map<String, Map<GridFilterType, Object>> filters = Maps.newHashMap(gridParameters.getFilterFields());
            if (filters != null) {
                for (SearchColumn column : view.getShowFields()) {
                    // match filters by column name or alias
                    if (!filters.keySet().contains(column.getName())
                        && !filters.keySet().contains(column.getAlias())) {
                        continue;
                    }
                    // The alias entry is taken first. If filters exist under both the alias and
                    // the name, the name entry stays in the map and later becomes an extra dynamic
                    // column.
                    Map<GridFilterType, Object> filter = filters.remove(column.getAlias());
                    if (filter == null) {
                        filter = filters.remove(column.getName());
                    }

                    // Columns without an alias get their name as alias, which containsField later
                    // uses to check the column against item fields.
                    if (column.getAlias() == null) {
                        column.setAlias(column.getName());
                    }

                    fillFilters(column, filter);
                }
                // Every filter matched a shown column, so no alias lookup or extra columns are
                // needed.
                if (!MapUtils.isNotEmpty(filters)) {
                    return;
                }
                // Requires the view to carry a search query; aliases of leftover filters are
                // resolved against the fields of its items.
                Map<String, String> aliasToNameMappings = createFieldAliasToInternalNameMapping(view.getSearchQuery().getItemQueries());
                addDynamicColumnFiltersToView(view, filters, aliasToNameMappings);
            }
        }

    }

    /**
     * Appends one filtered column per leftover filter entry. The key is the alias, and the name
     * comes from the alias-to-internal-name map. When the alias is not in the map, the alias
     * itself is used as the name.
     */
    void addDynamicColumnFiltersToView(SearchView view, Map<String, Map<GridFilterType, Object>> filters,
        Map<String, String> aliasMappings) {
        for (Map.Entry<String, Map<GridFilterType, Object>> entry : filters.entrySet()) {
            SearchColumn column = new SearchColumn();
            String alias = entry.getKey();
            String name = aliasMappings.get(alias);
            if (name == null) {
                // may be system field that was not added due to some reason
                name = alias;
            }
            column.setAlias(alias);
            column.setName(name);
            fillFilters(column, entry.getValue());
            view.getShowFields().add(column);
        }
    }

    /**
     * Marks the column as filtered and copies up to two conditions in the map's key iteration
     * order. A map with one key fills only the first filter. A map with zero or more than two keys
     * sets just the filtered flag, with no conditions.
     */
    public void fillFilters(SearchColumn column, Map<GridFilterType, Object> filter) {
        column.setIsFilteredField(true);
        if (filter.keySet().size() == 1) {
            GridFilterType filterType = filter.keySet().iterator().next();
            column.setFirstFilterCondition(filterType);
            column.setFirstFilter(getString(filter.get(filterType)));
        } else if (filter.keySet().size() == 2) {
            Iterator<GridFilterType> filterIterator = filter.keySet().iterator();
            GridFilterType filterType = filterIterator.next();
            column.setFirstFilterCondition(filterType);
            column.setFirstFilter(getString(filter.get(filterType)));
            filterType = filterIterator.next();
            column.setSecondFilterCondition(filterType);
            column.setSecondFilter(getString(filter.get(filterType)));
        }
    }

    /**
     * Null stays null instead of becoming the text "null".
     */
    private String getString(Object obj) {
        if (obj == null) {
            return null;
        }
        return obj.toString();
    }

    /**
     * Group and sort columns are copied onto the query as they are. Each item query is then either
     * removed, when its item fails the name filters or lacks a filtered field, or given the view's
     * filter condition ANDed with its existing conditions. A query with no item queries is left
     * unchanged, and so is one with a null view.
     */
    public void applyViewOnQuery(SearchQuery query, SearchView searchView) {
        if (CollectionUtils.isEmpty(query.getItemQueries())) {
            return;
        }

        if (searchView != null) {
            query.setGroupColumns(searchView.getGroupField());
            query.setSortColumns(searchView.getSortField());

            if (searchView.getFilters().isEmpty()) {
                return;
            }

            // Indexes filter columns by name; two filter columns with the same name make
            // Maps.uniqueIndex throw IllegalArgumentException.
            Map<String, SearchColumn> mapOfFilteredColumnNames =
                Maps.uniqueIndex(searchView.getFilters(), new Function<SearchColumn, String>() {
                    @Override
                    public String apply(SearchColumn from) {
                        if (from != null) {
                            return from.getName();
                        }
                        return "";
                    }
                });

            // buildFilterCondition treats only REL_SIDE as a reserved name, so a REL_TYPE filter
            // is passed to the query as a filtered column instead.
            if (mapOfFilteredColumnNames.containsKey(ReservedFieldName.REL_TYPE.name())) {
                query.addFilteredColumn(mapOfFilteredColumnNames.get(ReservedFieldName.REL_TYPE.name()));
            }

            // An explicit iterator is used so item queries can be removed while looping.
            Iterator<ItemQuery> iterator = query.getItemQueries().iterator();
            while (iterator.hasNext()) {
                ItemQuery itemQuery = iterator.next();
                ItemDefinitionVersion item =
                    _containerDefinitionService.getById(itemQuery.getMetaId(), ItemDefinitionVersion.class);

                // Removed when the container or item name filter fails, or when some filtered
                // column alias is not a field alias or role of this item.
                if (!matchesFilters(item, searchView.getFilters()) || !containsField(item, searchView.getFilters())) {
                    iterator.remove();
                    continue;
                }
                PersistableQueryCondition condition =
                    buildFilterCondition(itemQuery, searchView.getFilters(), item, searchView.getOrFiltering());
                if (condition != null) {
                    // The existing conditions are put into the AND before the list is cleared. The
                    // query then holds one AND of the old conditions and the filter.
                    if (CollectionUtils.isNotEmpty(itemQuery.getConditions())) {
                        AndQueryCondition andCondition = new AndQueryCondition();
                        andCondition.add(itemQuery.getConditions());
                        andCondition.add(condition);
                        itemQuery.getConditions().clear();
                        itemQuery.add(andCondition);
                    } else {
                        itemQuery.add(condition);
                    }
                }
            }
        }
    }

    /**
     * With two or more columns, each usable column's condition goes into one OR (when orFiltering
     * is TRUE) or AND (when false or null) group, which is returned even if it ends up empty. With
     * a single column, that column's own condition is returned, or null. Columns naming neither a
     * field, a role nor REL_SIDE are skipped.
     */
    private PersistableQueryCondition buildFilterCondition(ItemQuery itemQuery, List<SearchColumn> searchColumns,
        ItemDefinitionVersion item, Boolean orFiltering) {
        boolean isMultipleFilter = false;
        QueryCondition filterCondition = null;
        PersistableQueryCondition simpleCondition = null;

        if (searchColumns.size() > 1) {
            isMultipleFilter = true;
            if (Boolean.TRUE.equals(orFiltering)) {
                filterCondition = new OrQueryCondition();
            } else {
                filterCondition = new AndQueryCondition();
            }
        }

        for (SearchColumn column : searchColumns) {
            FieldDefinitionVersion field = getFieldByNameOrRole(item, column.getName());
            ReservedFieldName reservedField = null;
            // REL_SIDE is the only reserved name handled here; it is used only when no item field
            // matches that name.
            boolean isReservedField = ReservedFieldName.REL_SIDE.name().equals(column.getName());

            if (isReservedField) {
                reservedField = ReservedFieldName.valueOf(column.getName());
            }
            if (field == null && reservedField == null) {
                continue;
            }

            // A column with a second condition gets both conditions ANDed, e.g. GREATER 5 and LESS
            // 10 forms a range.
            if (column.getSecondFilterCondition() == null) {
                simpleCondition = buildFilterConditionByFilterType(itemQuery, column.getFirstFilterCondition(), field,
                    reservedField, column.getFirstFilter());
            } else {
                simpleCondition = buildMultiFilterCondition(itemQuery, field, reservedField, column);
            }

            if (isMultipleFilter && filterCondition != null && simpleCondition != null) {
                filterCondition.add(simpleCondition);
            }
        }

        if (isMultipleFilter) {
            return (PersistableQueryCondition) filterCondition;
        }

        return simpleCondition;
    }

    /**
     * Applies only the pseudo-columns containerExternalName and itemExternalName, as
     * case-insensitive substring tests on the first filter. Example: filter "REQ" passes item
     * "Service Request" because "service request" contains "req". Other columns never reject an
     * item here.
     */
    private boolean matchesFilters(ItemDefinitionVersion item, List<SearchColumn> filters) {
        String containerName = item.getContainerDefinitionVersion().getExternalName().toLowerCase();
        String itemName = item.getExternalName().toLowerCase();

        for (SearchColumn column : filters) {
            if (column.getName().equals("containerExternalName")
                && !containerName.contains(column.getFirstFilter().toLowerCase())) {
                return false;
            }
            if (column.getName().equals("itemExternalName") && !itemName.contains(column.getFirstFilter().toLowerCase())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both parts are built from the same field and ANDed, so a value must satisfy the first and
     * the second grid filter.
     */
    private AndQueryCondition buildMultiFilterCondition(ItemQuery itemQuery, FieldDefinitionVersion field,
        ReservedFieldName reservedField, SearchColumn column) {
        final AndQueryCondition condition = new AndQueryCondition();
        PersistableQueryCondition firstCondition =
            buildFilterConditionByFilterType(itemQuery, column.getFirstFilterCondition(), field, reservedField,
                column.getFirstFilter());
        condition.add(firstCondition);
        PersistableQueryCondition secondCondition =
            buildFilterConditionByFilterType(itemQuery, column.getSecondFilterCondition(), field, reservedField,
                column.getSecondFilter());
        condition.add(secondCondition);
        return condition;
    }

    /**
     * Comparison and boolean types get the value as a String, IN gets the raw value, and CONTAINS
     * gets the value with a trailing "*" ("abc" becomes "abc*"). Only CONTAINS passes the item
     * query, which the full-text check needs. A null type, or any other filter type, yields null.
     */
    private PersistableQueryCondition buildFilterConditionByFilterType(ItemQuery itemQuery, GridFilterType filterType,
        FieldDefinitionVersion field, ReservedFieldName reservedField, Object filterValue) {
        PersistableQueryCondition condition = null;
        if (filterType == null) {
            return null;
        }

        switch (filterType) {
            case EQUALS:
            case LESS:
            case GREATER:
            case EQUALS_BOOLEAN:
                condition =
                    createFilterCondition(null, filterType.getConstraintType(), reservedField, field, filterValue.toString());
            break;
            case IN:
                condition = createFilterCondition(null, filterType.getConstraintType(), reservedField, field, filterValue);
            break;
            case CONTAINS:
                condition =
                    createFilterCondition(itemQuery, filterType.getConstraintType(), reservedField, field, filterValue + "*");
            break;
            default:
            break;
        }
        return condition;
    }

    /**
     * Item-number fields go through identifier matching. Other fields get a full-text or plain
     * field condition. Without a field, a REL_SIDE reserved field is matched by its name, with its
     * logical type taken from the uppercased field type. With neither, the result is null.
     */
    private PersistableQueryCondition createFilterCondition(ItemQuery itemQuery, ConstraintType constraintType,
        ReservedFieldName reservedField, FieldDefinitionVersion field, Object filterValue) {
        PersistableQueryCondition condition = null;
        if (field != null) {
            if (field.getFieldRole() != null && field.getFieldRole().equals(FieldRole.ITEM_NUMBER)) {
                // A null prefix makes getIdentifierCondition return the exact-or-suffix pair
                // rather than an exact match only.
                condition = getIdentifierCondition(new Identifier(null, filterValue.toString()), field, constraintType);
            } else {
                // Full text support
                String searchValue = (String) filterValue;
                // Full text is used only for a wildcard search on a text-typed field that is not
                // special, passes the global builder's check, is not all asterisks, and has no
                // space or comma. So "abc*" can qualify, while "a b*" falls back to a plain field
                // condition.
                if (SearchingConstants.TEXT_DATA_TYPES.contains(field.getLogicalDataType())
                    && constraintType.equals(ConstraintType.WILDCARD) && !isSpecialField(field)
                    && _globalQueryBuilder.checkSearchValueForContains(searchValue, itemQuery)
                    && !RegexpUtils.isAsteriskString(searchValue)
                    && !StringUtils.containsAny(searchValue, new char[]{' ', ','})) {
                    condition = FullTextQueryCondition.build(Lists.newArrayList(field), constraintType, searchValue);
                } else {
                    condition = FieldQueryCondition.build(field, constraintType, filterValue);
                }
            }
        } else {
            // Reserved names carry no field type or definition, hence the nulls passed to the
            // builder.
            if (reservedField != null) {
                condition = FieldQueryCondition.build(reservedField.name(),
                    LogicalDataType.valueOf(reservedField.getFieldType().toUpperCase()), null, false, constraintType,
                    filterValue, null);
            }
        }
        return condition;
    }

    /**
     * True only if every filtered column's alias is a unique alias or role name of one of the
     * item's fields. Pseudo-columns, relation names and alias-less columns are not checked. An
     * empty column list gives true.
     */
    private boolean containsField(ItemDefinitionVersion item, List<SearchColumn> columns) {
        List<String> filterColumns = Lists.newArrayList();
        for (SearchColumn col : columns) {
            if (!Lists.newArrayList("containerExternalName", "itemExternalName", ReservedFieldName.REL_SIDE.name(),
                ReservedFieldName.REL_TYPE.name()).contains(col.getName()) && col.getAlias() != null) {
                filterColumns.add(col.getAlias());
            }
        }

        List<String> fieldNamesAndRoles = Lists.newArrayList();

        for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
            fieldNamesAndRoles.add(_globalQueryBuilder.getUniqueAlias(field));
            if (field.getFieldRole() != null) {
                fieldNamesAndRoles.add(field.getFieldRole().name());
            }
        }

        if (fieldNamesAndRoles.containsAll(filterColumns)) {
            return true;
        }
        return false;

    }

    /**
     * True for journaling, multi-select, category-tree and assignment fields, and for fields with
     * a role in SPECIAL_ROLES.
     */
    public boolean isSpecialField(FieldDefinitionVersion textField) {
        return textField.getIsJournalingField() || textField.getLogicalDataType().equals(LogicalDataType.MULTI_SELECT)
            || textField.getFieldType().equals(FieldType.CATEGORYTREEFIELD)
            || textField.getFieldType().equals(FieldType.ASSIGNMENTFIELD)
            || (textField.getFieldRole() != null && SPECIAL_ROLES.contains(textField.getFieldRole()));
    }

    /**
     * A container with no linked category tree nodes leaves the query untouched. If nodes are
     * linked but none is ACTIVE, an empty id list is set.
     */
    public void setCategoryTreeIds(ItemDefinitionVersion searchItem, ItemQuery itemQuery) {
        Set<CategoryTreeNodeDefinitionVersion> categoryTrees =
            searchItem.getContainerDefinitionVersion().findToDefinitionVersions(CategoryTreeNodeDefinitionVersion.class);
        if (CollectionUtils.isEmpty(categoryTrees)) {
            return;
        }
        List<Long> categoryIds = Lists.newArrayList();
        for (CategoryTreeNodeDefinitionVersion category : categoryTrees) {
            if (category.getDefinitionVersionStatus().equals(DefinitionVersionStatus.ACTIVE)) {
                categoryIds.add(category.getId());
            }
        }

        itemQuery.setCategoryTreeDefnIds(categoryIds);
    }

    /**
     * Collects the viewable items of every active container, keyed by definition id rather than
     * version id. A later container overwrites an equal key from an earlier one. A duplicate key
     * within one container makes Maps.uniqueIndex throw IllegalArgumentException.
     */
    public Map<Long, ItemDefinitionVersion> retrieveAllAccessibleItems() {
        List<ContainerDefinitionVersion> containers = _containerDefinitionService.findByTypeAndStatus(
            DefinitionType.CONTAINER, DefinitionVersionStatus.ACTIVE, 0, -1);
        Map<Long, ItemDefinitionVersion> items = Maps.newHashMap();
        for (ContainerDefinitionVersion container : containers) {
            Collection<ItemDefinitionVersion> filterItemsByViewingPermissions =
                _searchSecurityHelper.filterItemsByViewingPermissions(container);
            items.putAll(Maps.uniqueIndex(filterItemsByViewingPermissions, new Function<ItemDefinitionVersion, Long>() {
                @Override
                public Long apply(ItemDefinitionVersion from) {
                    if (from != null) {
                        return from.getDefinition().getId();
                    }
                    return 0L;
                }
            }));
        }

        return items;
    }

    /**
     * Loads each query's item by meta id and records it in mapOfItems by version id. The
     * field-id-to-type map handed to generateFieldNames is discarded; only the name-to-type map is
     * returned. Where fields of several items share a role or alias, the last item processed wins.
     */
    public Map<String, LogicalDataTypeCast> getAllFieldTypes(Collection<ItemQuery> itemQueries,
        Map<Long, ItemDefinitionVersion> mapOfItems) {
        Map<String, LogicalDataTypeCast> fields = Maps.newHashMap();
        for (ItemQuery itemQuery : itemQueries) {
            ItemDefinitionVersion item = _containerDefinitionService.getById(itemQuery.getMetaId(), ItemDefinitionVersion.class);
            mapOfItems.put(item.getId(), item);
            generateFieldNames(new HashMap<Long, LogicalDataType>(), fields, item.findFieldDefinitionVersions());
        }
        return fields;
    }

    /**
     * Registers each field's type under its unique alias and, if it has one, under its role name.
     * The LogicalDataTypeCast constant is found by the logical type's name, so a type with no
     * matching constant makes valueOf throw IllegalArgumentException.
     */
    public void generateFieldNames(Map<Long, LogicalDataType> fieldLogicalTypes,
        Map<String, LogicalDataTypeCast> fields, Set<FieldDefinitionVersion> fieldDefinitionVersions) {
        for (FieldDefinitionVersion itemField : fieldDefinitionVersions) {
            LogicalDataType logicalDataType = itemField.getLogicalDataType();
            fieldLogicalTypes.put(itemField.getDefinition().getId(), logicalDataType);

            LogicalDataTypeCast type = LogicalDataTypeCast.valueOf(logicalDataType.name());
            if (itemField.getFieldRole() != null) {
                String roleName = itemField.getFieldRole().name();
                fields.put(roleName, type);
            }
            // also map the field by its unique alias
            fields.put(_globalQueryBuilder.getUniqueAlias(itemField), type);
        }
    }

    /**
     * Passes an empty field cache, so the fields are always read from the item.
     */
    public Map<String, String> getItemFieldNamesForSorting(ItemDefinitionVersion item, GridParameters gridParameters,
        Map<String, LogicalDataTypeCast> fieldTypes) {
        return getItemFieldNamesForSorting(item, gridParameters, fieldTypes, new HashMap<Long, Set<FieldDefinitionVersion>>());
    }

    /**
     * Maps each requested sort or group key to the matching field's internal name, and that
     * internal name to the field's definition GUID. Example: a sort on "ITEM_NUMBER" for a field
     * with internal name "f7" yields {"ITEM_NUMBER": "f7", "f7": <guid>}. Fields come from the
     * cache by definition id, or from the item when the cache has none. Keys no field matches are
     * passed to fillExtraFields. A null gridParameters gives an empty map.
     */
    public Map<String, String> getItemFieldNamesForSorting(ItemDefinitionVersion item, GridParameters gridParameters,
        Map<String, LogicalDataTypeCast> fieldTypes, Map<Long, Set<FieldDefinitionVersion>> itemFields) {
        Map<String, String> result = Maps.newHashMap();
        if (gridParameters != null) {
            Set<String> sortKeys = getKeys(gridParameters.getSortField());
            Set<String> groupKeys = getKeys(gridParameters.getGroupField());
            Set<FieldDefinitionVersion> fieldDefinitions = null;
            if (MapUtils.isNotEmpty(itemFields)) {
                fieldDefinitions = itemFields.get(item.getDefinition().getId());
            }
            if (CollectionUtils.isEmpty(fieldDefinitions)) {
                fieldDefinitions = item.findFieldDefinitionVersions();
            }
            if (fieldDefinitions != null) {
                for (FieldDefinitionVersion field : fieldDefinitions) {
                    if (!FieldType.ASSIGNMENTFIELD.equals(field.getFieldType())) {
                        String internalFieldName = _globalQueryBuilder.getUniqueAlias(field);
                        String roleName = null;
                        String fieldKey = null;
                        if (field.getFieldRole() != null) {
                            roleName = field.getFieldRole().name();
                        }
                        // A role name wins over the alias. If both are requested, only the role
                        // key is consumed and the alias key is left for fillExtraFields.
                        if (roleName != null && (sortKeys.contains(roleName) || groupKeys.contains(roleName))) {
                            fieldKey = roleName;
                            // Each key is removed from both sets, so it is resolved once and is
                            // not passed to fillExtraFields.
                            sortKeys.remove(roleName);
                            groupKeys.remove(roleName);
                        } else {
                            if (sortKeys.contains(internalFieldName) || groupKeys.contains(internalFieldName)) {
                                fieldKey = internalFieldName;
                                sortKeys.remove(internalFieldName);
                                groupKeys.remove(internalFieldName);
                            }
                        }
                        if (fieldKey != null) {
                            // default
                            result.put(fieldKey, field.getInternalName());
                            // entry for aliases
                            result.put(field.getInternalName(), field.getDefinitionGuid());
                        }
                    }
                }

                fillExtraFields(result, sortKeys, groupKeys, fieldTypes);
            }
        }

        return result;
    }

    /**
     * Returns a new mutable set, so the caller's removals leave the grid parameters untouched. A
     * null or empty map gives an empty set.
     */
    private Set<String> getKeys(Map<String, OrderType> fields) {
        Set<String> sortKeys = Sets.newHashSet();
        if (MapUtils.isNotEmpty(fields)) {
            sortKeys.addAll(fields.keySet());
        }
        return sortKeys;
    }

    /**
     * A definition id takes priority and yields its active version, or null if that version is not
     * an item version. Otherwise the meta id is used. With neither id, the result is null.
     */
    public ItemDefinitionVersion getItemDefinitionVersion(ItemQuery itemQuery) {
        ItemDefinitionVersion item = null;
        if (itemQuery.getDefinitionId() != null) {
            DefinitionVersion version = _containerDefinitionService.findActiveVersionByDefinitionId(itemQuery.getDefinitionId());
            if (version instanceof ItemDefinitionVersion) {
                item = (ItemDefinitionVersion) version;
            }
        } else if (itemQuery.getMetaId() != null) {
            item = _containerDefinitionService.getById(itemQuery.getMetaId(), ItemDefinitionVersion.class);
        }
        return item;
    }

    /**
     * For the given items collection create an ItemQuery objects with limit and return.
     * Excludes external items when searching the internal database
     *
     * @param items the items to build queries for
     * @param limit the row limit for each query
     * @param searchSource the source the search runs against
     * @return the built item queries
     */
    public Collection<? extends ItemQuery> buildItemQueries(Collection<ItemDefinitionVersion> items, Integer limit,
        SearchSource searchSource) {
        Collection<ItemQuery> itemQueries = Lists.newArrayList();

        for (ItemDefinitionVersion item : items) {
            if (!isExternalItemInInternalQuery(searchSource, item)) {
                itemQueries.add(buildItemQuery(item, limit));
            }
        }
        return itemQueries;
    }

    /**
     * limit is unboxed, so it must not be null. Category tree ids are set first, then the business
     * condition is added.
     */
    private ItemQuery buildItemQuery(ItemDefinitionVersion item, Integer limit) {
        ItemQuery itemQuery = ItemQuery.build(item, limit.intValue());
        setCategoryTreeIds(item, itemQuery);
        addBusinessCondition(item, itemQuery);
        return itemQuery;
    }

    /**
     * The business condition comes from the security helper and is added only when one exists.
     */
    public void addBusinessCondition(ItemDefinitionVersion item, ItemQuery itemQuery) {
        PersistableQueryCondition businessCondition = _searchSecurityHelper.getBusinessConditions(item);
        if (businessCondition != null) {
            itemQuery.add(businessCondition);
        }
    }

    public boolean ifPostgresDatabase() {
        if (_databaseVendorType == null) {
            _databaseVendorType = _dataAccessService.getDatabaseProvider().getDatabaseVendorType();
        }
        return _databaseVendorType.equals(DatabaseVendorType.POSTGRESQL);
    }

    /**
     * Only on PostgreSQL, each leftover key with a known type is mapped to that type's PostgreSQL
     * SQL. Keys without a type are dropped, and on other databases nothing is added. A key in both
     * sets gets the same value twice.
     */
    public void fillExtraFields(Map<String, String> result, Set<String> sortField, Set<String> groupField,
        Map<String, LogicalDataTypeCast> fieldTypes) {
        if (ifPostgresDatabase()) {
            if (CollectionUtils.isNotEmpty(sortField)) {
                for (String sorted : sortField) {
                    LogicalDataTypeCast type = fieldTypes.get(sorted);
                    if (type != null) {
                        result.put(sorted, type.getSqlForPostgres());
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(groupField)) {
                for (String grouped : groupField) {
                    LogicalDataTypeCast groupType = fieldTypes.get(grouped);
                    if (groupType != null) {
                        result.put(grouped, groupType.getSqlForPostgres());
                    }
                }
            }
        }
    }


    /**
     * Takes the search source from the query and delegates to the private overload.
     */
    public boolean isExternalItemInInternalQuery(SearchQuery searchQuery, ItemDefinitionVersion item) {
        return isExternalItemInInternalQuery(searchQuery.getSearchSource(), item);
    }

    /**
     * True only for an internal database search on an item flagged as connected to an external
     * source; a null flag counts as false.
     */
    private boolean isExternalItemInInternalQuery(SearchSource searchSource, ItemDefinitionVersion item) {
        return searchSource.equals(SearchSource.INTERNAL_DATABASE)
            && Boolean.TRUE.equals(item.getIsConnectedToExternalSource());
    }

    /**
     * Without teams the result is one pair of the current user or component id with the
     * any-assignment value. With teams there is one pair per team, with the any-assignment value
     * in the first position.
     */
    public static List<Pair> fillUserIdsAndTeamIds(List<Long> teamIds) {
        List<Pair> userIdsTeamIds = Lists.newArrayList();

        if (CollectionUtils.isEmpty(teamIds)) {
            userIdsTeamIds.add(new Pair(SystemSessionContext.getUserIdOrComponentId(), SearchingConstants.ANY_ASSIGNMENT_VALUE));
        } else {
            for (Long teamId : teamIds) {
                userIdsTeamIds.add(new Pair(SearchingConstants.ANY_ASSIGNMENT_VALUE, teamId));
            }

        }
        return userIdsTeamIds;
    }

    /**
     * Gathers the fields of every found item into a set ordered by lowercased external name.
     * Fields of other items with the same external name, ignoring case, are kept only once, as the
     * first added. Each remaining field's unique alias is then mapped to its internal name. Two
     * fields with equal aliases make Collectors.toMap throw IllegalStateException.
     */
    private Map<String, String> createFieldAliasToInternalNameMapping(final List<ItemQuery> itemQueries) {
        Set<FieldDefinitionVersion> fields = new TreeSet<>(Comparator.comparing(i -> i.getExternalName().toLowerCase()));
        for (ItemQuery itemQuery : itemQueries) {
            ItemDefinitionVersion item = _containerDefinitionService.getById(itemQuery.getMetaId(), ItemDefinitionVersion.class);
            if (item != null) {
                fields.addAll(item.findFieldDefinitionVersions());
            }
        }

        return fields.stream().collect(Collectors.toMap(i -> _globalQueryBuilder.getUniqueAlias(i), DefinitionVersion::getInternalName));
    }
}
