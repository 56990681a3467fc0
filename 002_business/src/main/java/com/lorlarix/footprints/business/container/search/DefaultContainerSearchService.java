/*
 * Runs item searches over containers, subtypes, category tree nodes, linked items and saved
 * queries, and lists the saved queries the current user may see. Most search entry points follow
 * one order: gather the item definition versions the user may view, build a global query from
 * them, apply the query's default view or the grid parameters, execute it through SearchService,
 * and then let SearchResultBuilder fill columns and grid state into the result. Saved queries
 * loaded by id are checked for viewing permission and recompiled before they run, are counted or
 * are compiled to native form. Linked-item searches build an advanced query and then AND a
 * not-linked condition into each item query.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.search.recompiler.SearchConditionsTransformer;
import com.lorlarix.footprints.business.container.search.recompiler.SearchQueryRecompiler;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerType;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentStateValue;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.LogicalDataTypeCast;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.search.query.GridParameters;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.LinkingToObject;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchQueryLwo;
import com.lorlarix.footprints.core.search.query.SearchSource;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A Spring singleton whose fields are only injected collaborators, so calls share no mutable state
 * here; each method gathers its data from the helpers and services on every call.
 */
@Service
public class DefaultContainerSearchService implements ContainerSearchService {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Fetches a container's items, applies search views and grid settings to queries, supplies the
     * default-search item cap and resolves sorting field names and field types.
     */
    @Autowired
    private SearchHelper _searchHelper;
    /**
     * Used only to trim a query's item queries down to one subtype.
     */
    @Autowired
    private SearchQueryHelper _searchQueryHelper;
    /**
     * Gives viewing checks for definitions and stored queries, filters items by permission,
     * supplies business conditions and the ids of item definitions the user may view.
     */
    @Autowired
    private SearchSecurityHelper _searchSecurityHelper;
    /**
     * Loads definition versions by id, type, subtype and status, and resolves active versions and
     * subtypes by name.
     */
    @Autowired
    private ContainerDefinitionService _definitionService;
    /**
     * Executes, counts and compiles queries and loads or lists stored ones; every search path in
     * this class ends in one of its calls.
     */
    @Autowired
    private SearchService _searchService;

    /**
     * Fills executed results with columns and grid state, with shown fields, or with built-in
     * fields.
     */
    @Autowired
    private SearchResultBuilder _searchResultBuilder;

    /**
     * Reached only through the two private recompile methods below.
     */
    @Autowired
    private SearchQueryRecompiler _searchQueryCompiler;

    /**
     * Builds the query for records linked to the current dynamic item through a link control.
     */
    @Autowired
    private DefaultCommonSearchQuery _commonSearchQuery;

    /**
     * Builds the global query from a search value and adds default views; build below delegates to
     * it for every caller.
     */
    @Autowired
    private GlobalQueryBuilder _globalQueryBuilder;

    /**
     * Used only on the linked-to path, which transforms the advanced query before not-linked
     * conditions are merged into it.
     */
    @Autowired
    private SearchConditionsTransformer _conditionsTransformer;

    /**
     * Builds the advanced linked-to query, extends field values for global items and builds the
     * not-linked conditions.
     */
    @Autowired
    private AdvancedQueryBuilder _advancedQueryBuilder;

    /**
     * Finds the relationships and associated item versions on both sides for a link control.
     */
    @Autowired
    private RelationshipHelper _relationshipHelper;

    @Autowired
    private SearchTemplateHelper _templateHelper;

    /**
     * Searches all items of one container. The fetched items are used twice, once to build the
     * global query and again to fill the result, so the filled columns match the queried items. A
     * container without items gives an empty SearchResult and no query runs.
     */
    public SearchResult executeByParentContainer(Long parentContainerId, String searchValue,
            ConstraintType constraint, int recordsPerItem, boolean isGlobalSearch,
            GridParameters gridParameters) {
        ContainerDefinitionVersion containerDefinitionVersion = _definitionService.getById(
                parentContainerId, ContainerDefinitionVersion.class);
        Collection<ItemDefinitionVersion> children = _searchHelper.fetchItemsByContainer(
                containerDefinitionVersion);
        if (CollectionUtils.isEmpty(children)) {
            return new SearchResult();
        }
        SearchQuery searchQuery = build(children, searchValue, constraint, recordsPerItem,
                isGlobalSearch, gridParameters);
        // The query's own default view is applied before executing; this build, view, execute,
        // fill order recurs in the other item-set searches.
        _searchHelper.applyViewOnQuery(searchQuery, searchQuery.getDefaultSearchView());
        SearchResult result = _searchService.execute(searchQuery);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, children, stateValue);

        return result;
    }

    /**
     * Searches the listed item definitions. An id is skipped when it loads nothing, is not an item
     * definition, or the user lacks viewing permission, and the Set drops duplicates. If no id
     * survives, an empty result is returned without querying.
     */
    @Override
    public SearchResult executeByItems(Set<Long> itemsToSearch, String searchValue,
            ConstraintType constraint, int recordsPerItem, boolean isGlobalSearch,
            GridParameters gridParameters) {

        Set<ItemDefinitionVersion> itemDefinitions = new HashSet<>();
        DefinitionVersion item = null;
        for (Long itemIdToSearch : itemsToSearch) {
            item = _definitionService.getById(itemIdToSearch, DefinitionVersion.class);
            if (item != null && item instanceof ItemDefinitionVersion
                    && _searchSecurityHelper.hasViewingPermission(item)) {
                itemDefinitions.add((ItemDefinitionVersion) item);
            }
        }

        if (CollectionUtils.isEmpty(itemDefinitions)) {
            return new SearchResult();
        }

        SearchQuery searchQuery = build(itemDefinitions, searchValue, constraint, recordsPerItem,
                isGlobalSearch, gridParameters);
        _searchHelper.applyViewOnQuery(searchQuery, searchQuery.getDefaultSearchView());
        SearchResult result = _searchService.execute(searchQuery);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, itemDefinitions, stateValue);

        return result;
    }

    /**
     * Searches the items of every active container, capped by the helper's default-search maximum.
     * Containers are sorted newest first before items are added, so when the cap is hit the newest
     * containers' items are the ones kept.
     */
    public SearchResult execute(String searchValue, ConstraintType constraint, int recordsPerItem,
            boolean isGlobalSearch, GridParameters gridParameters) {
        List<ContainerDefinitionVersion> containerDefinitionVersions = _definitionService.findByTypeAndStatus(DefinitionType.CONTAINER,
                DefinitionVersionStatus.ACTIVE, 0 /* all of them */, -1 /* no limit */);
        //make containers by sorting to put the ones created  most recently on the top
        sortContainersByCreationTime(containerDefinitionVersions);
        Integer maxItemsForDefaultSearch = _searchHelper.getMaxItemsNumberDefaultSearch();
        Set<ItemDefinitionVersion> children = new HashSet<ItemDefinitionVersion>();
        // Running total of items seen across containers, including those beyond the cap;
        // addOnlyMaxItems returns the new total.
        int counter = 0;
        for (ContainerDefinitionVersion containverDF : containerDefinitionVersions) {
            Collection<ItemDefinitionVersion> itemsByContainer = _searchHelper.fetchItemsByContainer(
                    containverDF);
            // Once the total passes the cap, later containers add nothing, because the total only
            // grows and leftItems becomes zero or negative.
            counter = addOnlyMaxItems(maxItemsForDefaultSearch, children, counter, itemsByContainer);
        }

        if (CollectionUtils.isEmpty(children)) {
            return new SearchResult();
        }

        SearchQuery searchQuery = build(children, searchValue, constraint, recordsPerItem,
                isGlobalSearch, gridParameters);
        _searchHelper.applyViewOnQuery(searchQuery, searchQuery.getDefaultSearchView());
        SearchResult result = _searchService.execute(searchQuery);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, children, stateValue);

        return result;
    }

    /**
     * Collections.sort reorders the given list in place, so it must be a mutable list.
     */
    private void sortContainersByCreationTime(
            List<ContainerDefinitionVersion> containerDefinitionVersions) {
        Collections.sort(containerDefinitionVersions, new Comparator<ContainerDefinitionVersion>() {
            @Override
            public int compare(ContainerDefinitionVersion o1, ContainerDefinitionVersion o2) {
                // o2 is compared to o1, so the order is descending and a container created later
                // comes first.
                return o2.getCreatedOn().compareTo(o1.getCreatedOn());
            }
        });
    }

    /**
     * Adds the items of a container until the maximum number of items is reached.
     * @param maxItemsForDefaultSearch the maximum number of items
     * @param children generated elements container
     * @param counter the counter
     * @param itemsByContainer the collection of items by container
     * @return the counter over all items
     */
    private int addOnlyMaxItems(Integer maxItemsForDefaultSearch,
            Set<ItemDefinitionVersion> children, int counter, Collection<ItemDefinitionVersion> itemsByContainer) {
        int itemCounter = counter;
        int size = itemsByContainer.size();
        itemCounter += size;
        // Whole container fits: with max 10, counter 4 and 5 items the total is 9, so all 5 are
        // added. The comparison unboxes the Integer cap, so the cap must be non-null.
        if (maxItemsForDefaultSearch >= itemCounter) {
            children.addAll(itemsByContainer);
        } else {
            // Partial fit: with max 10, counter 8 and 5 items the total is 13, leftItems is 2, so
            // the first 2 items in the collection's iteration order are added and 13 is returned.
            // leftItems is always below the container's size here, because counter plus size
            // exceeds the cap, so get(i) stays in range.
            int leftItems = maxItemsForDefaultSearch - counter;
            if (leftItems > 0) {
                List<ItemDefinitionVersion> items = Lists.newArrayList(itemsByContainer);
                for (int i = 0; i < leftItems; i++) {
                    children.add(items.get(i));
                }
            }
        }
        // Returns the total including skipped items, so a counter already past the cap stays past
        // it. Items merged away by the Set as duplicates still count toward the total.
        return itemCounter;
    }

    /**
     * Searches all active containers of the given subtypes under the item cap, then fills the
     * result with the grid state. children starts empty and is filled by executeBySubtypesCommon,
     * so it holds exactly the searched items when fillResult reads it.
     */
    public SearchResult executeBySubtypes(Set<DefinitionSubtype> subTypes, String searchValue,
            ConstraintType constraint, int recordsPerItem, boolean isGlobalSearch,
            GridParameters gridParameters) {

        Set<ItemDefinitionVersion> children = new HashSet<>();
        SearchResult result = executeBySubtypesCommon(children, subTypes, searchValue, constraint,
                recordsPerItem, isGlobalSearch, gridParameters, true);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, children, stateValue);

        return result;
    }

    /**
     * Same search without the item cap; the result is filled with built-in fields from the
     * gathered children instead of with grid state.
     */
    public SearchResult executeBySubtypesForBuiltinFields(Set<DefinitionSubtype> subTypes,
            String searchValue, ConstraintType constraint, int recordsPerItem,
            boolean isGlobalSearch, GridParameters gridParameters) {

        Set<ItemDefinitionVersion> children = new HashSet<>();
        SearchResult result = executeBySubtypesCommon(children, subTypes, searchValue, constraint,
                recordsPerItem, isGlobalSearch, gridParameters, false);

        _searchResultBuilder.fillResultWithBuiltinFields(result, children);

        return result;
    }

    /**
     * Searches the items of all active containers of the given subtypes.
     * @param children set that collects the found item definitions
     * @param subTypes collection of subtypes to make search
     * @param searchValue the raw value of value object
     * @param constraint type of operation
     * @param recordsPerItem max number of records per item
     * @param isGlobalSearch the flag of global search
     * @param gridParameters the grid parameters itself
     * @param withinItemRestriction whether to check for maximum number of items
     * @return the search result
     */
    private SearchResult executeBySubtypesCommon(Set<ItemDefinitionVersion> children,
            Set<DefinitionSubtype> subTypes, String searchValue, ConstraintType constraint,
            int recordsPerItem, boolean isGlobalSearch, GridParameters gridParameters,
            boolean withinItemRestriction) {
        // counter and the cap are reset for each subtype, so each subtype's containers are capped
        // separately while children accumulates across all subtypes.
        for (DefinitionSubtype subType : subTypes) {
            List<ContainerDefinitionVersion> containerDefinitionVersions = _definitionService.findByTypeAndSubtypeAndStatus(
                    DefinitionType.CONTAINER, subType, DefinitionVersionStatus.ACTIVE, 0, 0);

            sortContainersByCreationTime(containerDefinitionVersions);
            int counter = 0;
            // Stays null when no restriction is asked for; it is then never read, because
            // addOnlyMaxItems is called only under the same flag.
            Integer maxItemsForDefaultSearch = null;
            if (withinItemRestriction) {
                maxItemsForDefaultSearch = _searchHelper.getMaxItemsNumberDefaultSearch();
            }
            for (ContainerDefinitionVersion containverDF : containerDefinitionVersions) {
                Collection<ItemDefinitionVersion> itemsByContainer = _searchHelper.fetchItemsByContainer(
                        containverDF);
                if (withinItemRestriction) {
                    counter = addOnlyMaxItems(maxItemsForDefaultSearch, children, counter,
                            itemsByContainer);
                } else {
                    children.addAll(itemsByContainer);
                }
            }
        }

        // An empty result returned here does not get the external-source flag set below.
        if (CollectionUtils.isEmpty(children)) {
            return new SearchResult();
        }

        SearchQuery searchQuery = build(children, searchValue, constraint, recordsPerItem,
                isGlobalSearch, gridParameters);
        _searchHelper.applyViewOnQuery(searchQuery, searchQuery.getDefaultSearchView());
        SearchResult result = _searchService.execute(searchQuery);

        // Whether any searched item is connected to an external source is decided by the helper
        // from the same children the query was built from.
        boolean isConnectedToExternalSource = _searchHelper.checkIsConnectedToExternalSource(
                children);
        result.setIsConnectedToExternalSource(isConnectedToExternalSource);
        return result;
    }

    /**
     * Searches records linked to one dynamic item through a link control. The relationships found
     * for the item and control drive the query itself, while only the associated items the user
     * may view are used for the default view and for filling the result.
     */
    public SearchResult executeLinkedItemsSearch(Long itemVerId,
            LinkControlDefinitionVersion linkControl, Long dynamicItemId, int ticketsPerItem,
            GridParameters gridParameters) {
        ItemDefinitionVersion item = _definitionService.getById(itemVerId,
                ItemDefinitionVersion.class);
        Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedRelations = _relationshipHelper.findAllFromAndToAssociatedItemVersionsForLinkControl(
                item, linkControl);

        //consider with permission
        Collection<ItemDefinitionVersion> associatedItems = _searchSecurityHelper.filterItemsByViewingPermissions(
                associatedRelations.values());
        SearchQuery searchQuery = _commonSearchQuery.searchItemsLinkedToCurrentDynamicItem(item,
                linkControl, dynamicItemId, ticketsPerItem, associatedRelations, gridParameters);
        _globalQueryBuilder.addDefaultView(searchQuery, gridParameters, associatedItems);
        _searchHelper.applyViewOnQuery(searchQuery, searchQuery.getDefaultSearchView());
        SearchResult searchResult = _searchService.execute(searchQuery);

        // fillResult receives the reserved relationship field names REL_TYPE, REL_SIDE and
        // REL_TYPE_ID instead of a grid state value.
        _searchResultBuilder.fillResult(searchResult, associatedItems,
                Lists.newArrayList(ReservedFieldName.REL_TYPE, ReservedFieldName.REL_SIDE,
                        ReservedFieldName.REL_TYPE_ID));
        return searchResult;
    }

    /**
     * Being an instance method, it can be overridden, unlike the static SecurityUtils call it
     * delegates to.
     */
    protected boolean hasCategoryTreeNodePermission(Long containerDefinitionId,
            Long categoryTreeNodeDefinitionId) {
        return SecurityUtils.hasCategoryTreeNodePermission(containerDefinitionId,
                categoryTreeNodeDefinitionId);
    }

    /**
     * Searches a container's items that have category tree fields, restricted to a category tree
     * node. Without permission on the node within the container it returns null, not an empty
     * result. An empty search value lists the records filed under the node; otherwise a global
     * search runs and is narrowed to the node's tree nodes.
     */
    public SearchResult executeCategoryTreeSearch(
            CategoryTreeNodeDefinitionVersion categoryTreeNodeDefinitionVersion,
            ContainerDefinitionVersion containerDefinitionVersion, String searchForValue,
            int recordsPerItem, ConstraintType constraint, GridParameters gridParameters) {

        // StringUtils.isEmpty is true for both null and the empty string, so either one chooses
        // the drill-down branch.
        boolean performingCategoryTreeInfoDrillDownSearch = StringUtils.isEmpty(searchForValue);
        Long categoryTreeDefinitionId = categoryTreeNodeDefinitionVersion.getDefinition().getId();
        Long containerDefinitionId = containerDefinitionVersion.getDefinition().getId();

        if (!hasCategoryTreeNodePermission(containerDefinitionId, categoryTreeDefinitionId)) {
            return null;
        }
        Collection<ItemDefinitionVersion> items = containerDefinitionVersion.findItemDefinitionVersions();

        // Sets.filter returns a live view over a new HashSet copy, so the predicate runs again
        // whenever filteredItems is iterated or sized; only non-null items having at least one
        // category tree field and viewing permission pass.
        Set<ItemDefinitionVersion> filteredItems = Sets.<ItemDefinitionVersion>filter(
                Sets.newHashSet(items),
                new Predicate<ItemDefinitionVersion>() {

                    @Override
                    public boolean apply(ItemDefinitionVersion itemDefinitionVersion) {
                        if (itemDefinitionVersion == null) {
                            return false;
                        }
                        return (!itemDefinitionVersion.findFieldsByFieldType(
                                FieldType.CATEGORYTREEFIELD).isEmpty())
                                & _searchSecurityHelper.hasViewingPermission(itemDefinitionVersion);
                    }
                });

        SearchQuery searchQuery = null;

        if (performingCategoryTreeInfoDrillDownSearch) {
            // Drill-down builds the query by hand against the internal database, one item query
            // per filtered item.
            searchQuery = SearchQuery.build();
            searchQuery.setSearchSource(SearchSource.INTERNAL_DATABASE);
            for (ItemDefinitionVersion itemDefinitionVersion : filteredItems) {
                PersistableQueryCondition businessCondition = _searchSecurityHelper.getBusinessConditions(
                        itemDefinitionVersion);
                ItemQuery itemQuery = ItemQuery.build(itemDefinitionVersion, recordsPerItem);
                Set<FieldDefinitionVersion> categoryFields = itemDefinitionVersion.findFieldsByFieldType(
                        FieldType.CATEGORYTREEFIELD);
                List<PersistableQueryCondition> categoryTreeFieldQueryConditions = Lists.newArrayList();
                for (FieldDefinitionVersion field : categoryFields) {
                    // Each category tree field gets an IN condition with the node's definition id
                    // passed as text.
                    categoryTreeFieldQueryConditions.add(FieldQueryCondition.build(field,
                            ConstraintType.IN, categoryTreeDefinitionId.toString()));
                }

                // One field's condition is added as is; with several fields they are OR-ed, so a
                // record matches when any of its category fields holds the node. Every filtered
                // item has at least one such field, so the list is never empty here.
                if (categoryTreeFieldQueryConditions.size() == 1) {
                    itemQuery.add(categoryTreeFieldQueryConditions.get(0));
                } else {
                    itemQuery.add(OrQueryCondition.build(categoryTreeFieldQueryConditions));
                }

                // Business conditions from the security helper are added next to the category
                // condition when the item has any.
                if (businessCondition != null) {
                    itemQuery.add(businessCondition);
                }

                // Field types are gathered across all filtered items, not just this one, so
                // sorting field names resolve against the union; fresh empty maps are passed in on
                // every pass.
                Map<String, LogicalDataTypeCast> fields = _globalQueryBuilder.getAllFieldTypes(
                        filteredItems, Maps.newHashMap(),
                        Maps.newHashMap());
                itemQuery.setItemFieldNames(_searchHelper.getItemFieldNamesForSorting(
                        itemDefinitionVersion, gridParameters, fields));
                searchQuery.add(itemQuery);
            }
            // Adds the default view built from the filtered items; applyViewOnQuery below reads it
            // back from the query.
            _globalQueryBuilder.addDefaultView(searchQuery, gridParameters, filteredItems);
        } else {
            // perform search
            searchQuery = _globalQueryBuilder.build(filteredItems, searchForValue, constraint,
                    recordsPerItem, gridParameters);

            // Administrators also match records filed under superseded tree nodes; other users
            // match only the nodes returned for the current node.
            boolean isAdmin = SystemSessionContext.isUserSystemAdministrator();

            // Maps.uniqueIndex needs each node's definition id to be distinct and non-null; only
            // its key set is kept, copied into a mutable HashSet so the admin ids can be added.
            Set<Long> definitionIds = Sets.newHashSet(Maps.uniqueIndex(
                    categoryTreeNodeDefinitionVersion.findTreeNodesForCurrentNode(),
                    new Function<CategoryTreeNodeDefinitionVersion, Long>() {

                        @Override
                        public Long apply(CategoryTreeNodeDefinitionVersion node) {
                            if (node != null) {
                                return node.getDefinition().getId();
                            }
                            return null;
                        }
                    }).keySet());

            if (isAdmin) {
                definitionIds.addAll(categoryTreeNodeDefinitionVersion.findDefinitionIdsOfSupersededTreeNodesForCurrentNode());
            }

            // performing regular node search
            for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
                // Category fields come from the active version looked up by the item query's
                // definition id, not from the filtered version objects; the IN conditions on the
                // whole id set are OR-ed unless there is only one.
                List<PersistableQueryCondition> conditions = Lists.newArrayList();
                ItemDefinitionVersion activeItem = (ItemDefinitionVersion) _definitionService.findActiveVersionByDefinitionId(
                        itemQuery.getDefinitionId());
                Set<FieldDefinitionVersion> categoryFields = activeItem.findFieldsByFieldType(
                        FieldType.CATEGORYTREEFIELD);
                for (FieldDefinitionVersion field : categoryFields) {
                    conditions.add(FieldQueryCondition.build(field, ConstraintType.IN, definitionIds));
                }

                if (conditions.size() == 1) {
                    itemQuery.add(conditions.get(0));
                } else {
                    itemQuery.add(OrQueryCondition.build(conditions));
                }
            }
        }
        // Both branches end here: the query's default view is applied and the query is executed,
        // and the result is returned without being filled.
        _searchHelper.applyViewOnQuery(searchQuery, searchQuery.getDefaultSearchView());
        return _searchService.execute(searchQuery);
    }

    /**
     * Builds the search query; only global searches are supported.
     * @param items the items definitions
     * @param searchForValue the search value
     * @param constraint Type of constraint
     * @param recordsPerItem number of tickets returned per each item
     * @param isGlobalSearch the flag of global search; a global query is built either way
     * @param gridParameters the parameters of the search request
     * @return the search query
     */
    protected SearchQuery build(Collection<ItemDefinitionVersion> items, String searchForValue,
        ConstraintType constraint, int recordsPerItem, boolean isGlobalSearch,
        GridParameters gridParameters) {
        // The global query is the only one built from a search value, so it is built whatever the
        // flag says; the callers here read the default view from the result right away.
        NopUtils.unused(isGlobalSearch);
        return _globalQueryBuilder.build(items, searchForValue, constraint, recordsPerItem,
                gridParameters);
    }

    /**
     * Runs a view's query with grid settings. The stored copy is checked for viewing permission
     * only when the view's query has an id; a query without an id goes straight to recompilation.
     * On denial an empty result is returned.
     */
    public SearchResult executeView(SearchView searchView, GridParameters gridParameters) {
        if (searchView.getSearchQuery().getId() != null) {
            SearchQuery searchQueryDB = _searchService.getById(searchView.getSearchQuery().getId());
            // check permission to view search queries
            if (!_searchSecurityHelper.hasViewingPermission(searchQueryDB)) {
                return new SearchResult();
            }
        }
        // Recompiling comes first, so the grid settings and the view are applied to the recompiled
        // query, which is the one executed.
        SearchQuery searchQuery = recompile(searchView.getSearchQuery());
        applyGridParameters(gridParameters, searchQuery, searchView);
        SearchResult result = _searchService.execute(searchQuery);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        // The result is filled from the view's shown fields, with no item set.
        _searchResultBuilder.fillResult(result, searchView.getShowFields(), null, stateValue);

        return result;
    }

    /**
     * Recompiles and executes with no view, grid settings, permission check or result filling.
     */
    @Override
    public SearchResult executeRaw(SearchQuery searchQuery) {
        SearchQuery recompiledSearchQuery = recompile(searchQuery);
        return _searchService.execute(recompiledSearchQuery);
    }

    /**
     * Loads a saved query through the permission-checked lookup; a missing or unviewable query
     * gives an empty result. Grid settings are applied through the query's default view, whose
     * shown fields then fill the result.
     */
    @Override
    public SearchResult executeBySearchQueryId(Long id, GridParameters gridParameters) {
        SearchQuery searchQuery = getBySearchQueryId(id);

        if (searchQuery == null) {
            return new SearchResult();
        }
        applyGridParameters(gridParameters, searchQuery, searchQuery.getDefaultSearchView());

        SearchResult result = _searchService.execute(searchQuery);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, searchQuery.getDefaultSearchView().getShowFields(),
                null, stateValue);

        return result;
    }

    /**
     * Helper method to fix {@link SearchView} according to {@link GridParameters} , sets limit, offset and so on, and does actual apply of view to the
     * search query.
     * @param gridParameters the grid parameters as is.
     * @param searchQuery the search query
     * @param searchView the search view
     */
    private void applyGridParameters(GridParameters gridParameters, SearchQuery searchQuery,
            SearchView searchView) {
        // The view is updated with the grid settings before it is applied, so changes from the
        // grid reach the query; with null grid parameters the block below is skipped.
        _searchHelper.updateViewWithGridParameters(gridParameters, searchView);
        _searchHelper.applyViewOnQuery(searchQuery, searchView);
        if (gridParameters != null) {
            // Paging, grouping and sorting are copied onto the query itself, straight from the
            // grid parameters.
            searchQuery.setLimit(gridParameters.getLimit());
            searchQuery.setStartFrom(gridParameters.getOffset());
            searchQuery.setPage(gridParameters.getPage());
            searchQuery.setGroupColumns(gridParameters.getGroupField());
            searchQuery.setSortColumns(gridParameters.getSortField());
            // Passed in empty and then read back by meta id, so getAllFieldTypes is relied on to
            // fill it with each item query's definition version; the returned field types feed the
            // per-item sorting field names.
            Map<Long, ItemDefinitionVersion> items = Maps.newHashMap();
            Map<String, LogicalDataTypeCast> fields = _searchHelper.getAllFieldTypes(
                    searchQuery.getItemQueries(), items);
            for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
                ItemDefinitionVersion item = items.get(itemQuery.getMetaId());
                itemQuery.setItemFieldNames(_searchHelper.getItemFieldNamesForSorting(item,
                        gridParameters, fields));
            }

        }
    }

    /**
     * Same lookup as executeBySearchQueryId, but the query runs as loaded, without grid settings
     * or result filling.
     */
    @Override
    public SearchResult executeBySearchQueryIdRaw(Long id) {
        SearchQuery searchQuery = getBySearchQueryId(id);
        if (searchQuery == null) {
            return new SearchResult();
        }
        return _searchService.execute(searchQuery);
    }

    /**
     * Counts the records of a saved query; zero when it is missing or not viewable.
     */
    public long countResultsOfSearchQueryById(Long id) {
        SearchQuery searchQuery = getBySearchQueryId(id);
        if (searchQuery == null) {
            return 0;
        }
        return _searchService.count(searchQuery);
    }

    /**
     * Recompiles the search query, light or full.
     * @param light whether the result search query should be light
     * @param searchQuery the query to recompile; the resulting query should be used.
     * @return the recompiled search query
     */
    private SearchQuery recompile(SearchQuery searchQuery, boolean light) {
        return _searchQueryCompiler.recompile(searchQuery, light);
    }

    /**
     * Full, not light, recompilation, used for queries passed in and for recompiling listed
     * queries.
     */
    private SearchQuery recompile(SearchQuery searchQuery) {
        return recompile(searchQuery, false);
    }

    /**
     * Public form that never restricts the lookup to service analytics queries.
     */
    public SearchQuery getBySearchQueryId(Long id, boolean light) {
        return getBySearchQueryId(id, light, false);
    }

    /**
     * Loads and recompiles the search query if the user may view it; for service analytics
     * only queries included in service analytics are returned.
     * @return the recompiled search query, or null
     */
    private SearchQuery getBySearchQueryId(Long id, boolean light, boolean serviceAnalyticsQuery) {
        SearchQuery searchQuery = _searchService.getById(id);
        // A null include flag counts as not included, because Boolean.TRUE.equals is false for
        // null; the flag is read only when serviceAnalyticsQuery is true.
        if (searchQuery == null
                || (serviceAnalyticsQuery && !Boolean.TRUE.equals(
                searchQuery.getIncludeInServiceAnalytics()))) {
            return null;
        }

        // Permission is checked on the stored query before recompiling, so an unviewable query is
        // never recompiled.
        if (!_searchSecurityHelper.hasViewingPermission(searchQuery)) {
            return null;
        }

        return recompile(searchQuery, light);
    }

    /**
     * Loads with full recompilation; most id-based methods in this class go through it.
     */
    public SearchQuery getBySearchQueryId(Long id) {
        return getBySearchQueryId(id, false);
    }

    /**
     * Lists stored queries for a return item type, then keeps only those having at least one item
     * query on an active item definition the user may view.
     */
    @Override
    public List<SearchQuery> getSearchQueriesByReturnItemTypeId(Long returnItemTypeId,
            Boolean isShared, Long userId) {
        List<SearchQuery> queries = _searchService.findByReturnItemTypeId(returnItemTypeId,
                isShared, userId);
        return removeSearchQueriesAccordingToUserItemPermissions(queries);
    }

    public List<SearchQuery> getSearchQueriesAccessibleForUser(int limit, int start,
            Map<String, OrderType> sortOrder) {
        return getSearchQueriesAccessibleForUser(true, limit, start, sortOrder);
    }

    public List<SearchQuery> getSearchQueriesAccessibleForUser(int limit, int start) {
        return getSearchQueriesAccessibleForUser(true, limit, start, null);
    }

    /**
     * Lists one page of accessible queries, passing the ids of item definitions the user may view
     * so the search service can select by them, then optionally recompiles the page in place.
     */
    @Override
    public List<SearchQuery> getSearchQueriesAccessibleForUser(boolean withRecompile, int limit,
            int start, Map<String, OrderType> sortOrder) {
        Set<Long> itemDefinitionIdsUserHasViewPermissionFor = _searchSecurityHelper.getAccessibleItemDefinitionIds();
        List<SearchQuery> searchQueries = _searchService.findAccessibleForUser(limit, start,
                sortOrder, itemDefinitionIdsUserHasViewPermissionFor);
        recompileOnRecompile(withRecompile, searchQueries);
        return searchQueries;
    }

    /**
     * Criteria-based variant; it neither recompiles nor re-filters the returned queries.
     */
    public List<SearchQuery> getSearchQueriesAccessibleForUser(
            QueryExecutionCriteria queryExecutionCriteria) {
        Set<Long> itemDefinitionIdsUserHasViewPermissionFor = _searchSecurityHelper.getAccessibleItemDefinitionIds();
        return _searchService.findAccessibleForUser(
                itemDefinitionIdsUserHasViewPermissionFor, queryExecutionCriteria);
    }

    /** (Non javadoc).
     * @see ContainerSearchService#getSearchQueriesAccessibleForUserForAnalytics(QueryExecutionCriteria)
     */
    @Override
    public List<SearchQuery> getSearchQueriesAccessibleForUserForAnalytics(
            QueryExecutionCriteria queryExecutionCriteria) {
        Set<Long> itemDefinitionIdsUserHasViewPermissionFor = _searchSecurityHelper.getAccessibleItemDefinitionIds();
        return _searchService.findAccessibleForUserForAnalytics(
                itemDefinitionIdsUserHasViewPermissionFor, queryExecutionCriteria);
    }

    /**
     * Counts with the same viewable item definition ids the listing methods pass.
     */
    public int countSearchQueriesAccessibleForUser() {
        Set<Long> itemDefinitionIdsUserHasViewPermissionFor = _searchSecurityHelper.getAccessibleItemDefinitionIds();
        return _searchService.countAccessibleForUser(itemDefinitionIdsUserHasViewPermissionFor);
    }

    /**
     * Lists queries for a subtype by its id, optionally recompiles them, then filters by item
     * permissions; recompiling first means the permission filter reads the recompiled item
     * queries.
     */
    protected List<SearchQuery> getSearchQueriesAccessibleForUserByDefinitionSubtype(
            boolean withRecompile, DefinitionSubtype subType) {
        List<SearchQuery> searchQueries = _searchService.findAccessibleForUserBySubtypeId(
                subType.getId());
        recompileOnRecompile(withRecompile, searchQueries);
        return removeSearchQueriesAccordingToUserItemPermissions(searchQueries);
    }

    /**
     * Replaces the list's contents in place rather than returning a new list, so callers keep
     * their reference and the order is kept; the list must support clear and addAll.
     */
    private void recompileOnRecompile(boolean withRecompile, List<SearchQuery> searchQueries) {
        if (withRecompile) {
            List<SearchQuery> recompiledSearchQueries = Lists.newArrayList();
            for (SearchQuery searchQuery : searchQueries) {
                recompiledSearchQueries.add(recompile(searchQuery));
            }
            searchQueries.clear();
            searchQueries.addAll(recompiledSearchQueries);
        }
    }

    /**
     * Builds light summaries of the saved queries the user may see, optionally for one subtype
     * given by name. The name is upper-cased before lookup, and an unknown name leaves the list
     * empty. withRecompile is used only on the subtype path, and queryExecutionCriteria only on
     * the other.
     */
    public List<SearchQueryLwo> getLwoSearchQueries(boolean withCount, boolean mobileOnly,
            boolean withViews, boolean withRecompile, String forSubtype,
            QueryExecutionCriteria queryExecutionCriteria) {
        List<SearchQuery> searchQueries = Lists.newArrayList();
        DefinitionSubtype subType = null;
        if (forSubtype != null) {
            subType = _definitionService.getDefinitionSubtypeByName(forSubtype.toUpperCase());
            if (subType != null) {
                searchQueries = getSearchQueriesAccessibleForUserByDefinitionSubtype(withRecompile,
                        subType);
            }
        } else {
            searchQueries = getSearchQueriesAccessibleForUser(queryExecutionCriteria);
        }

        List<SearchQueryLwo> searchQueriesLwo = new ArrayList<>();
        for (SearchQuery searchQuery : searchQueries) {
            // With mobileOnly, queries not flagged for mobile are skipped before any trimming or
            // counting.
            if (mobileOnly && !searchQuery.getIncludeInMobile()) {
                continue;
            }
            SearchQueryLwo searchQueryLwo = new SearchQueryLwo();
            searchQueryLwo.setId(searchQuery.getId());
            searchQueryLwo.setName(searchQuery.getName());
            searchQueryLwo.setDescription(searchQuery.getDescription());
            searchQueryLwo.setContext(searchQuery.getTab());
            searchQueryLwo.setType(searchQuery.getQueryType());
            if (withViews) {
                searchQueryLwo.getSearchViews().addAll(searchQuery.getSearchViews());
            }
            SearchQuery searchQueryToWeb = searchQuery;
            // For a subtype, item queries of other subtypes are trimmed off; a query with none
            // left is dropped, and the count below uses the trimmed query.
            if (subType != null) {
                searchQueryToWeb = _searchQueryHelper.trimItemQueriesBySubtype(searchQueryToWeb,
                        subType.getId());
                if (CollectionUtils.isEmpty(searchQueryToWeb.getItemQueries())) {
                    continue;
                }
            }
            if (withCount) { // default is count is not really matter, if its
                             // excluded we will not see the count for the
                             // resulting lwo on the client.
                searchQueryLwo.setCount(_searchService.count(searchQueryToWeb));
            }
            searchQueriesLwo.add(searchQueryLwo);
        }

        // The all-items entry, when added, comes after all saved-query entries.
        addAllItemsQuery(withCount, mobileOnly, subType, searchQueriesLwo);

        return searchQueriesLwo;
    }

    /**
     * Adds an entry with the count of all items when counts are requested for mobile.
     */
    private void addAllItemsQuery(boolean withCount, boolean mobileOnly, DefinitionSubtype subType,
            List<SearchQueryLwo> searchQueriesLwo) {
        if (withCount && mobileOnly) {
            SearchQueryLwo searchQueryLwo = new SearchQueryLwo();
            SearchQuery allItemsQuery = buildAllItemsQuery();
            // The entry gets id 0 and only a count, with no name, description or type set.
            searchQueryLwo.setId(0L);
            // With a subtype, the all-items query is trimmed like the saved ones, so the count
            // covers only that subtype.
            if (subType != null) {
                allItemsQuery = _searchQueryHelper.trimItemQueriesBySubtype(allItemsQuery,
                        subType.getId());
            }
            searchQueryLwo.setCount(_searchService.count(allItemsQuery));
            searchQueriesLwo.add(searchQueryLwo);
        }
    }

    /**
     * Builds a query over every item of every active workspace container, with no search value or
     * constraint, unbounded records per item, and grid parameters of limit 0 and offset 0. In this
     * class it is only counted, never executed.
     */
    private SearchQuery buildAllItemsQuery() {

        Set<ItemDefinitionVersion> children = new HashSet<>();

        // A one-element set, so the loop below runs once, for the workspace subtype.
        Set<DefinitionSubtype> subTypes = new HashSet<>();
        subTypes.add(_definitionService.getDefinitionSubtypeByName(
                ContainerType.WORKSPACE.toString()));
        for (DefinitionSubtype subType : subTypes) {
            List<ContainerDefinitionVersion> containerDefinitionVersions = _definitionService.findByTypeAndSubtypeAndStatus(
                    DefinitionType.CONTAINER, subType, DefinitionVersionStatus.ACTIVE, 0,
                    Integer.MAX_VALUE);
            for (ContainerDefinitionVersion containerDef : containerDefinitionVersions) {
                children.addAll(_searchHelper.fetchItemsByContainer(containerDef));
            }
        }

        GridParameters gridParameters = new GridParameters();
        gridParameters.setLimit(0L);
        gridParameters.setOffset(0L);
        SearchQuery searchQuery = build(children, null, null, Integer.MAX_VALUE, true,
                gridParameters);
        // The search-in-all-items flag is set after build, on the query it returned.
        searchQuery.setSearchInAllItems(true);
        return searchQuery;
    }

    /**
     * Public overload that keeps the global-ticket flag and always asks for the total count.
     */
    public SearchResult executeQueryForLinkedTo(Boolean globalTicket, int checkedLimit,
            Directionality direction, LinkTypeDefinitionVersion linkTypeVersion,
            GridParameters gridParameters, ItemDefinitionVersion itemDefVer,
            List<SearchCriteriaCondition> conditions, List<FieldQueryConditionInfo> fieldValues,
            Long activeItemId, Long dynamicItemId, Set<ItemDefinitionVersion> allAssociatedItems) {

        return executeQueryForLinkedTo(globalTicket, checkedLimit, direction, linkTypeVersion,
                gridParameters, itemDefVer, conditions, fieldValues, activeItemId, dynamicItemId,
                allAssociatedItems, false);
    }

    /**
     * Overload without a global-ticket flag: null is passed on to processGlobalItems.
     */
    @Override
    public SearchResult executeQueryForLinkedTo(int checkedLimit, Directionality direction,
            LinkTypeDefinitionVersion linkTypeVersion, GridParameters gridParameters,
            ItemDefinitionVersion itemDefVer, List<SearchCriteriaCondition> conditions,
            List<FieldQueryConditionInfo> fieldValues, Long activeItemId, Long dynamicItemId,
            Set<ItemDefinitionVersion> allAssociatedItems, boolean withoutTotal) {

        return executeQueryForLinkedTo(null, checkedLimit, direction, linkTypeVersion, gridParameters,
                itemDefVer, conditions, fieldValues, activeItemId, dynamicItemId, allAssociatedItems,
                withoutTotal);
    }

    private SearchResult executeQueryForLinkedTo(Boolean globalTicket, int checkedLimit, Directionality direction,
            LinkTypeDefinitionVersion linkTypeVersion, GridParameters gridParameters, ItemDefinitionVersion itemDefVer,
            List<SearchCriteriaCondition> conditions, List<FieldQueryConditionInfo> fieldValues, Long activeItemId,
            Long dynamicItemId, Set<ItemDefinitionVersion> allAssociatedItems, boolean withoutTotal) {

        // The dynamic item id becomes the linking object's item id, next to the source item
        // version id and the link type version id.
        LinkingToObject linkingToObject = buildLinkingToObject(itemDefVer.getId(),
                linkTypeVersion.getId(), dynamicItemId, direction);
        Set<ItemDefinitionVersion> associatedItems = Sets.newHashSet();

        // The associated items are copied into a new set, so the caller's set is not the one
        // passed on; null or empty input leaves it empty.
        if (CollectionUtils.isNotEmpty(allAssociatedItems)) {
            associatedItems.addAll(allAssociatedItems);
        }
        // Field values are extended for global items first, and the extended list feeds the query
        // build.
        List<FieldQueryConditionInfo> allFieldValues = _advancedQueryBuilder.processGlobalItems(
                itemDefVer, dynamicItemId, fieldValues, linkTypeVersion, globalTicket);
        SearchQuery searchQuery = _advancedQueryBuilder.buildSearchQueryForLinkTo(dynamicItemId,
                conditions, allFieldValues, activeItemId, associatedItems, itemDefVer,
                linkTypeVersion.getId(), checkedLimit);
        // The checked limit is also set on the built query as a Long, after the builder received
        // it as an int.
        searchQuery.setLimit(Long.valueOf(checkedLimit));
        SearchResult searchResult = executeSearchQueryByLinkedToConditions(itemDefVer, linkingToObject,
                searchQuery, associatedItems, gridParameters, withoutTotal);
        // The definition ids of the associated items are put on the result, one per item; external
        // objects are copied only when the query collected any.
        searchResult.setDefinitionIds(getDefinitionIds(associatedItems));
        if (CollectionUtils.isNotEmpty(searchQuery.getExternalObjects())) {
            searchResult.setExternalObjects(searchQuery.getExternalObjects());
        }
        return searchResult;
    }

    private List<Long> getDefinitionIds(Set<ItemDefinitionVersion> associatedItems) {
        List<Long> definitionIds = Lists.newArrayList();
        for (ItemDefinitionVersion item : associatedItems) {
            definitionIds.add(item.getDefinition().getId());
        }
        return definitionIds;
    }

    /**
     * Helper method to build the {@link LinkingToObject} for this single purpose.
     * @return the valid linking object
     */
    private LinkingToObject buildLinkingToObject(Long itemDefVerId, Long linkTypeDefnVerId,
            Long itemId, Directionality direction) {
        LinkingToObject linkingToObject = new LinkingToObject();
        linkingToObject.setDirection(direction);
        linkingToObject.setItemDefnVerId(itemDefVerId);
        linkingToObject.setLinkTypeDefnVerId(linkTypeDefnVerId);
        linkingToObject.setItemId(itemId);
        return linkingToObject;
    }

    /**
     * This method will help resolving tough logical constraints and create query that must return the non-linked item mostly using negations.
     * @param sourceItemDefinitionVersion the source item referencing the item we want to search with.
     * @param linkingToObj the real object that holds all the info for linking.
     * @param linkedSearchQuery raw query that is generic to all scenarios handled by ADVANCED SEARCH mode
     * @param associatedItems - items that are allowed for viewing with user permissions
     * @param gridParameters - the grid parameters object, holding sorting data, paging data and sizing data of columns.
     * @param withoutTotal - whether to execute the query without the total count
     * @return a search result, might be empty when our query is ill-formed.
     */
    private SearchResult executeSearchQueryByLinkedToConditions(
            ItemDefinitionVersion sourceItemDefinitionVersion, LinkingToObject linkingToObj,
            SearchQuery linkedSearchQuery, Set<ItemDefinitionVersion> associatedItems,
            GridParameters gridParameters, boolean withoutTotal) {
        // Without both the source item version id and the link type version id no query is built
        // and an empty result comes back.
        if (linkingToObj.getItemDefnVerId() == null || linkingToObj.getLinkTypeDefnVerId() == null) {
            return new SearchResult();
        }
        // The transformed query, not the one passed in, is the one that gets the not-linked
        // conditions and is executed.
        SearchQuery searchQuery = _conditionsTransformer.transform(linkedSearchQuery, false);

        // construct negated condition
        Map<Long, Set<Long>> definitionIdItemsMap = new HashMap<>();
        Long itemDefinitionId = sourceItemDefinitionVersion.getDefinition().getId();
        Set<Long> ids = new HashSet<>();
        // The map is filled only for a known dynamic item, mapping the source definition id to
        // that one item id, for example 7 to [42]. Without an item id no not-linked condition is
        // added and the query runs only transformed.
        if (linkingToObj.getItemId() != null) {
            ids.add(linkingToObj.getItemId());
            definitionIdItemsMap.put(sourceItemDefinitionVersion.getDefinition().getId(), ids);
        }
        if (MapUtils.isNotEmpty(definitionIdItemsMap)) {
            // Each item query gets the not-linked condition built for its own definition, combined
            // by AND with any conditions it already had.
            for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
                PersistableQueryCondition linkedCondition = _advancedQueryBuilder.buildNotLinkedWithCondition(
                        linkingToObj, definitionIdItemsMap, itemQuery.getDefinitionId());
                // Item queries of the source item's own definition also exclude the dynamic item
                // itself: with item 42 the AND ends with id NOT_EQUALS 42, so that item is left
                // out of the rows.
                if (itemQuery.getDefinitionId().equals(itemDefinitionId)) {
                    List<PersistableQueryCondition> conditions = itemQuery.getConditions();
                    AndQueryCondition andCondition = new AndQueryCondition();
                    andCondition.add(linkedCondition);
                    if (CollectionUtils.isNotEmpty(conditions)) {
                        andCondition.add(conditions);
                    }
                    andCondition.add(FieldQueryCondition.build("id", LogicalDataType.LONG,
                            FieldType.NUMBERFIELD, false, ConstraintType.NOT_EQUALS,
                            "" + linkingToObj.getItemId(), null));
                    itemQuery.setConditions(Lists.newArrayList((PersistableQueryCondition) andCondition));
                } else if (CollectionUtils.isNotEmpty(itemQuery.getConditions())) {
                    List<PersistableQueryCondition> conditions = itemQuery.getConditions();
                    AndQueryCondition andCondition = new AndQueryCondition();
                    andCondition.add(linkedCondition);
                    andCondition.add(conditions);
                    itemQuery.setConditions(Lists.newArrayList((PersistableQueryCondition) andCondition));
                } else {
                    // No existing conditions: the not-linked condition alone replaces the empty
                    // list.
                    itemQuery.setConditions(Lists.newArrayList(linkedCondition));
                }
            }
        }

        // Grid settings are applied through the transformed query's default view after the
        // conditions are in place.
        applyGridParameters(gridParameters, searchQuery, searchQuery.getDefaultSearchView());

        SearchResult result = null;
        // withoutTotal runs the query through executeWithoutTotal instead of execute.
        if (withoutTotal) {
            result = _searchService.executeWithoutTotal(searchQuery);
        } else {
            result = _searchService.execute(searchQuery);
        }

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, associatedItems, stateValue);

        return result;
    }

    /**
     * Executes a recompiled copy but applies the grid settings through the original query's
     * default view; the result is filled with no item set.
     */
    public SearchResult execute(SearchQuery searchQuery, GridParameters gridParameters) {
        SearchQuery executedSearchQuery = recompile(searchQuery);
        applyGridParameters(gridParameters, executedSearchQuery, searchQuery.getDefaultSearchView());

        SearchResult result = _searchService.execute(executedSearchQuery);

        UiComponentStateValue stateValue = getStateValue(gridParameters);
        _searchResultBuilder.fillResult(result, null, stateValue);
        return result;
    }

    /**
     * Without grid parameters no paging is applied and the state value passed to fillResult is
     * null.
     */
    public SearchResult execute(SearchQuery searchQuery) {
        return execute(searchQuery, null);
    }

    /**
     * Returns the native form of a saved query after the permission-checked lookup, or null when
     * it is missing or not viewable.
     */
    public String compileToNativeQuery(Long id) {
        SearchQuery searchQuery = getBySearchQueryId(id);
        if (searchQuery == null) {
            return null;
        }
        return _searchService.compileToNativeQuery(searchQuery);
    }

    @Override
    public String compileToNativeQueryForServiceAnalytics(Long id) {
        SearchQuery searchQuery = getBySearchQueryId(id, false, true);
        if (searchQuery == null) {
            return null;
        }
        // Limits are cleared on a clone, on the query and on each item query, so the native query
        // is unbounded while the recompiled query stays unchanged.
        searchQuery = searchQuery.clone();
        searchQuery.setLimit(null);
        for (ItemQuery item : searchQuery.getItemQueries()) {
            item.setLimit(null);
        }
        return _searchService.compileToNativeQuery(searchQuery);
    }

    /**
     * Both template methods pass straight through to the template helper.
     */
    public Node buildSearchTemplateForContainer(ContainerDefinitionVersion container,
            Map<Long, String> queryGuids) {
        return _templateHelper.buildSearchTemplateForContainer(container, queryGuids);
    }

    public List<SearchQuery> buildSearchQueriesFromTemplate(Document document,
            List<ContainerDefinitionVersion> persistedContainers, Map<String, String> queryGuidMap) {
        return _templateHelper.buildSearchQueriesFromTemplate(document, persistedContainers,
                queryGuidMap);
    }

    /**
     * This will return the state if we have passed the {@link GridParameters},
     * otherwise it will be NULL and the search result might contain NULL states too.
     * @param gridParameters the parameters of the grid
     * @return valid state or null
     */
    private UiComponentStateValue getStateValue(GridParameters gridParameters) {
        if (gridParameters == null) {
            return null;
        }
        return gridParameters.getStateValue();
    }

    /**
     * Will remove search queries from list according to permissions of user on the active item definition versions.
     * @param searchQueries list of given search queries.
     * @return the trimmed list of search queries, report only items for which current user has permissions.
     */
    protected List<SearchQuery> removeSearchQueriesAccordingToUserItemPermissions(
            List<SearchQuery> searchQueries) {
        // Null or empty input is returned as the same reference, not as a new list.
        if (searchQueries == null || searchQueries.isEmpty()) {
            return searchQueries;
        }

        List<SearchQuery> result = Lists.newArrayList();
        // Active versions for all queries are loaded in one call and keyed by item definition id;
        // the per-query check looks them up by each item query's definition id.
        Map<Long, ItemDefinitionVersion> itemDefinitionVersions = getItemDefinitionVersionsForSearchQueries(
                searchQueries);

        // Kept queries stay in input order.
        for (SearchQuery sq : searchQueries) {
            if (isItemAllowedForUser(sq, itemDefinitionVersions)) {
                result.add(sq);
            }
        }

        return result;
    }

    private Map<Long, ItemDefinitionVersion> getItemDefinitionVersionsForSearchQueries(
            List<SearchQuery> searchQueries) {
        List<Long> itemDefinitionVersionIds = Lists.newArrayList();
        for (SearchQuery sq : searchQueries) {
            for (ItemQuery iq : sq.getItemQueries()) {
                itemDefinitionVersionIds.add(iq.getDefinitionId());
            }
        }
        // Only active versions are loaded, so an item query whose definition has no active version
        // finds nothing and cannot keep its query; repeated ids are passed as they are.
        List<ItemDefinitionVersion> itemDefinitionVersions = _definitionService.getDefinitionVersionsByDefinitionIdsAndStatus(
                itemDefinitionVersionIds, ItemDefinitionVersion.class,
                DefinitionVersionStatus.ACTIVE);
        Map<Long, ItemDefinitionVersion> itemDefinitionVersionsMap = Maps.newHashMap();

        for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
            itemDefinitionVersionsMap.put(itemDefinitionVersion.getItemDefinitionId(),
                    itemDefinitionVersion);
        }
        return itemDefinitionVersionsMap;
    }

    /**
     * Will check if there are enough permissions to operate with search query.
     * @param searchQuery the search query to check
     * @param itemDefinitionVersions the item definition versions gathered for all search queries
     * @return true when user has permissions at least for one item query, otherwise false.
     */
    private boolean isItemAllowedForUser(SearchQuery searchQuery,
            Map<Long, ItemDefinitionVersion> itemDefinitionVersions) {

        // One viewable item query is enough to keep the whole query; a query with no item queries
        // is dropped.
        for (ItemQuery iq : searchQuery.getItemQueries()) {
            ItemDefinitionVersion itemDefinitionVersion = itemDefinitionVersions.get(
                    iq.getDefinitionId());
            if (itemDefinitionVersion != null
                    && SecurityUtils.hasItemDefinitionPermission(ItemPermission.VIEWING,
                            itemDefinitionVersion)) {
                return true;
            }
        }

        return false;
    }

}
