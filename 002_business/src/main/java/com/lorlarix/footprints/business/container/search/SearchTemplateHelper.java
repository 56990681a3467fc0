/*
 * Exports a container's saved search queries as one "savedSearches" XML node and imports such
 * queries back, rewriting their GUIDs and definition IDs to match persisted containers before
 * saving them. Export gathers item GUIDs keyed by definition ID, keeps the accessible queries
 * whose item queries all fall inside the container, stamps those GUIDs onto the item queries and
 * marshals each query. Import works either on "searchQuery" elements of a document or on query
 * objects already unmarshalled. For each query it assigns a new GUID, remaps or drops item
 * queries, resets search views, rewrites field references, renames the query on a name clash and
 * saves it through the search service. The shared queryGuidMap is read to translate old item and
 * field GUIDs, so it must already hold those translations before an import call.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.ContainerServiceErrorCode;
import com.lorlarix.footprints.business.container.ContainerServiceException;
import com.lorlarix.footprints.business.container.definition.DefinitionDocumentUtils;
import com.lorlarix.footprints.business.container.definition.porting.SystemPortingHelper;
import com.lorlarix.footprints.business.container.search.recompiler.SearchQueryRecompiler;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.SearchServiceErrorCode;
import com.lorlarix.footprints.core.search.SearchServiceException;
import com.lorlarix.footprints.core.search.query.AdvancedQueryCondition;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchCriteriaArgument;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handler for search template operations
 */
@Component
public class SearchTemplateHelper {

    /**
     * Upper bound checked only on names built by generateNewName; a longer result throws instead
     * of being truncated.
     */
    private static final int MAX_NAME_LENGTH = 255;
    private static final Log LOG = LogFactory.getLog();

    /**
     * Used to list the queries a user can access during export, to detect name clashes on import,
     * and to persist imported queries.
     */
    @Autowired
    private SearchService _searchService;

    /**
     * Recompiles each exported query before its item definition IDs are compared with the
     * container's items.
     */
    @Autowired
    private SearchQueryRecompiler _recompiler;

    /**
     * Supplies the UTC creation timestamp written onto each imported search view.
     */
    @Autowired
    private SystemTimeService _timeService;


    /*
     * Builds the search template XML node for the container. Also builds map of
     * searchQueryId to its corresponding guid.
     */
    public Node buildSearchTemplateForContainer(
            final ContainerDefinitionVersion container,
            final Map<Long, String> queryGuids) {
        // One marshalled document per kept query; its "searchQuery" elements are moved into a
        // single node further down.
        List<Document> documents = Lists.newArrayList();
        Map<Long, String> defnIdToGuidItemMap = Maps.newHashMap();
        Map<Long, String> defnIdToGuidColumnMap = Maps.newHashMap();

        // Any Throwable raised during export, Errors included, is wrapped in a
        // ContainerServiceException with UNABLE_TO_EXPORT_SEARCH_QUERY.
        try {
            // Guid map for item IDs
            getGuidMapForItems(container, defnIdToGuidItemMap, defnIdToGuidColumnMap);
            // List of SearchQueries
            List<SearchQuery> queries = getContainerSearchQueries(container, queryGuids);
            for (SearchQuery searchQuery : queries) {
                // Each item query gets the container item GUID stored for its definition ID, so
                // the exported XML refers to items by GUID rather than by database ID; an unmapped
                // definition ID gives a null GUID.
                updateGuidInItems(searchQuery.getItemQueries(), defnIdToGuidItemMap);
                // Marshall search query
                Document doc = SystemPortingHelper.marshall(searchQuery);
                documents.add(doc);
            }

            // Extract search query nodes from xml
            List<Element> searchQueryNodes = Lists.newArrayList();
            for (Document document : documents) {
                // Only the first "searchQuery" element of each document is taken, and documents
                // without one are skipped.
                NodeList nodelist = document.getElementsByTagName("searchQuery");
                if (DefinitionDocumentUtils.nodeListExists(nodelist)) {
                    searchQueryNodes.add((Element)nodelist.item(0));
                }
            }

            // The elements belong to different documents, so importNode deep-copies each into
            // stubDoc before it can be appended. The returned node is owned by stubDoc but never
            // attached to its tree; the caller is expected to import it into its own document.
            Document stubDoc = XmlUtils.createEmptyDocument();
            Node searchTemplateNode = stubDoc.createElement("savedSearches");
            for (Element searchQuery : searchQueryNodes) {
                searchTemplateNode.appendChild(stubDoc.importNode(searchQuery, true));
            }

            return searchTemplateNode;
        } catch (Throwable th) {
            throw new ContainerServiceException(ContainerServiceErrorCode.UNABLE_TO_EXPORT_SEARCH_QUERY, th);
        }
    }

    /**
     * Imports the template's queries against the given persisted containers and returns the saved
     * copies. A query whose item queries all fail to map is neither saved nor returned.
     * queryGuidMap both supplies the translation of item and field GUIDs and receives the
     * translation of each query's old GUID to its new one.
     */
    public List<SearchQuery> buildSearchQueriesFromTemplate(
            final Document document,
            final Iterable<ContainerDefinitionVersion> persistedContainers,
            final Map<String, String> queryGuidMap) {
        List<SearchQuery> result = Lists.newArrayList();

        // Extract search query nodes from xml
        NodeList searchQueryNodes =
                document.getElementsByTagName("searchQuery");
        // With no "searchQuery" elements the result stays empty and no GUID maps are built.
        if (DefinitionDocumentUtils.nodeListExists(searchQueryNodes)) {

            // ID, definition id and schema name mapping
            Map<String, Long> guidToIdMap = Maps.newHashMap();
            Map<String, Long> guidToDefnIdMap = Maps.newHashMap();
            Map<String, String> guidToSchemaMap = Maps.newHashMap();
            // Built once and reused for every query in the loop, because it depends only on the
            // persisted containers.
            createGuidMaps(guidToIdMap, guidToDefnIdMap, guidToSchemaMap, persistedContainers);

            // Process SearchQueries
            int listLength = searchQueryNodes.getLength();
            // Only paste searchQueries for what corresponding container was imported
            for (int i = 0; i < listLength; i++) {
                // Unmarshall SearchQuery
                SearchQuery query =
                        SystemPortingHelper.unmarshall(searchQueryNodes.item(i), SearchQuery.class);

                // Generate new guid
                String oldGuid = query.getGuid();
                // The old GUID is replaced and the pair is recorded, so callers can follow
                // references to the old query GUID after import.
                String newGuid = UuidUtils.generateUuid();
                query.setGuid(newGuid);
                queryGuidMap.put(oldGuid, newGuid);

                // Also strips out item queries whose item was not among the persisted containers.
                // The returned map of old to new item definition IDs feeds updateFieldItemIds.
                Map<Long, Long> oldItemId2newItemId =
                        updateItemQueries(query, guidToIdMap, guidToDefnIdMap, guidToSchemaMap, queryGuidMap);

                // An empty list here means none of the query's items belong to the imported
                // containers.
                if (!CollectionUtils.isEmpty(query.getItemQueries())) {

                    // Update the search views
                    updateSearchViews(query);
                    updateFieldItemIds(query, oldItemId2newItemId);

                    // If that name is already taken, append the container names to it
                    SearchQuery dbQuery = _searchService.findSearchByName(query.getName(), 0L);
                    if (dbQuery != null) {
                        // Example: "Open items", whose items belong to containers "Sales" and
                        // "Support", becomes "Open items (Sales, Support)"; the names come from a
                        // HashSet, so their order is not fixed.
                        query.setName(generateNewName(persistedContainers, query));
                    }
                    // The reloaded instance returned by the service is what gets added to the
                    // result, not the object that was built here.
                    query = _searchService.saveAndReload(query);

                    result.add(query);
                }
            }
        }

        return result;
    }

    /**
     * Only unmarshals the queries, with no remapping or saving; the resulting objects can later be
     * passed to buildSearchQueries.
     */
    public List<SearchQuery> extractSearchQueriesFromTemplate(Document document) {
        // Extract search query nodes from xml
        NodeList searchQueryNodes = document.getElementsByTagName("searchQuery");
        return SystemPortingHelper.unmarshal(searchQueryNodes, SearchQuery.class);
    }

    /**
     * Same import steps as buildSearchQueriesFromTemplate, applied in place to the given query
     * objects, which are mutated. There is no empty-item check here, so every query is saved,
     * including one whose item queries were all removed.
     */
    public List<SearchQuery> buildSearchQueries(Collection<SearchQuery> originalQueries,
            Iterable<ContainerDefinitionVersion> persistedContainers, Map<String, String> queryGuidMap) {

        List<SearchQuery> result = new ArrayList<>(originalQueries.size());

        if (CollectionUtils.isNotEmpty(originalQueries)) {

            // ID, definition id and schema name mapping
            Map<String, Long> guidToIdMap = Maps.newHashMap();
            Map<String, Long> guidToDefnIdMap = Maps.newHashMap();
            Map<String, String> guidToSchemaMap = Maps.newHashMap();
            createGuidMaps(guidToIdMap, guidToDefnIdMap, guidToSchemaMap, persistedContainers);

            for (SearchQuery query : originalQueries) {

                // Generate new guid
                String oldGuid = query.getGuid();
                String newGuid = UuidUtils.generateUuid();
                query.setGuid(newGuid);
                queryGuidMap.put(oldGuid, newGuid);

                Map<Long, Long> oldItemId2newItemId =
                        updateItemQueries(query, guidToIdMap, guidToDefnIdMap, guidToSchemaMap, queryGuidMap);

                // Update the search views
                updateSearchViews(query);
                updateFieldItemIds(query, oldItemId2newItemId);

                // If that name is already taken, append the container names to it
                SearchQuery dbQuery = _searchService.findSearchByName(query.getName(), 0L);
                if (dbQuery != null) {
                    query.setName(generateNewName(persistedContainers, query));
                }

                SearchQuery persistedQuery = _searchService.saveAndReload(query);
                result.add(persistedQuery);
            }
        }

        return result;
    }

    /**
     * Depends on updateItemQueries having already set the new definition IDs, because container
     * names are found by looking up the persisted item definition IDs.
     */
    private String generateNewName(Iterable<ContainerDefinitionVersion> persistedContainers, SearchQuery query) {
        Map<Long, String> itemIdsToContainerNames = getItemIdsToContainerNames(persistedContainers);
        Set<String> containerNames = getContainersNames(itemIdsToContainerNames, query);
        String name = query.getName() + " (" + Joiner.on(", ").join(containerNames) + ")";
        // Only the suffixed name is measured; the original name alone is not checked here.
        if (name.length() > MAX_NAME_LENGTH) {
            throw new SearchServiceException(SearchServiceErrorCode.SEARCH_VALUE_LENGH_IS_NOT_SUPPORTABLE,
                    new String[]{"name"});
        }
        return name;
    }

    /**
     * Item queries whose definition ID belongs to no persisted container add nothing, so the
     * suffix can be "()" when none match.
     */
    private Set<String> getContainersNames(Map<Long, String> itemIdsToContainerNames, SearchQuery query) {
        Set<String> containers = Sets.newHashSet();
        for (ItemQuery itemQuery : query.getItemQueries()) {
            String name = itemIdsToContainerNames.get(itemQuery.getDefinitionId());
            if (name != null) {
                containers.add(name);
            }
        }
        return containers;
    }

    /**
     * Maps each item definition ID to its container's external name; if the same definition
     * appears in several containers, the last one iterated wins.
     */
    private Map<Long, String> getItemIdsToContainerNames(Iterable<ContainerDefinitionVersion> containers) {
        Map<Long, String> itemIdsToContainerNames = Maps.newHashMap();
        for (ContainerDefinitionVersion container : containers) {
            String containerName = container.getExternalName();
            for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
                itemIdsToContainerNames.put(item.getDefinition().getId(), containerName);
            }
        }

        return itemIdsToContainerNames;
    }

    /**
     * Field references inside criteria conditions are strings of the form
     * "fieldName/itemDefinitionId", and their item part must follow the remapped definition IDs.
     */
    private void updateFieldItemIds(SearchQuery query, Map<Long, Long> oldItemId2newItemId) {
        for (SearchCriteriaCondition condition : query.getConditions()) {
            updateFieldItemIdsRecursive(condition, oldItemId2newItemId);
        }
    }

    private void updateFieldItemIdsRecursive(SearchCriteriaCondition condition, Map<Long, Long> oldItemId2newItemId) {

        // Only conditions with an argument type that either carry an operation or have the type
        // "operation" are rewritten; nested arguments are still visited below.
        if (condition.getArgumentType() != null && (condition.getOperation() != null
                || condition.getArgumentType().equals("operation"))) {
            SearchCriteriaArgument fieldValue = condition.getField();
            if (fieldValue != null && fieldValue.getArguments() != null
                 && fieldValue.getArguments().size() == 1) {

                SearchCriteriaArgument fieldArgument = fieldValue.getArguments().get(0);
                // Example: "status/42" with 42 mapped to 97 becomes "status/97". A value without
                // "/" is left unchanged, and a non-numeric part after "/" makes parseLong throw
                // NumberFormatException.
                String[] fieldValues = fieldArgument.getValue().toString().split("/"); //$NON-NLS-1$
                String fieldName = fieldValues[0];

                if (fieldValues.length > 1) {
                    Long fieldItemId = Long.parseLong(fieldValues[1]);
                    Long newFieldItemId = oldItemId2newItemId.get(fieldItemId);
                    // An unmapped item ID leaves the reference as it was.
                    if (newFieldItemId != null) {
                        fieldArgument.setValue(fieldName + "/" + newFieldItemId);
                    }
                }
            }
        }

        // Recursion covers nested criteria of any depth, whether or not this condition was
        // rewritten.
        if (condition.getArguments() != null) {
            for (SearchCriteriaCondition arg : condition.getArguments()) {
                updateFieldItemIdsRecursive(arg, oldItemId2newItemId);
            }
        }
    }

    /**
     * For each item query, the old GUID is resolved through queryGuidMap and then used to look up
     * the new version ID, definition ID and schema. Nested field and operation conditions are
     * rewritten the same way. Returns a map from old item definition ID to new item definition ID.
     */
    private Map<Long, Long> updateItemQueries(SearchQuery searchQuery,
            Map<String, Long> itemGuidToIdMap,
            Map<String, Long> itemGuidToDefnIdMap,
            Map<String, String> guidToSchemaMap,
            Map<String, String> queryGuidMap) {

        Map<Long, Long> oldItemId2newItemId = new HashMap<Long, Long>();
        List<ItemQuery> itemsToRemove = Lists.newArrayList();
        for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
            // A missing GUID translation makes all the following lookups return null, so the item
            // query is removed.
            String itemGuid = queryGuidMap.get(itemQuery.getGuid());
            Long newId = itemGuidToIdMap.get(itemGuid);
            Long newDefnId = itemGuidToDefnIdMap.get(itemGuid);

            // Removal is deferred until after the loop, because removing from the collection while
            // iterating over it would throw ConcurrentModificationException.
            if (newDefnId == null) {
                itemsToRemove.add(itemQuery);
            } else {
                // Can be null when the matching item version is not ACTIVE, because createGuidMaps
                // records version IDs only for active versions.
                itemQuery.setMetaId(newId);

                Long oldDefnId = itemQuery.getDefinitionId();
                oldItemId2newItemId.put(oldDefnId, newDefnId);
                itemQuery.setDefinitionId(newDefnId);
                itemQuery.setGuid(itemGuid);
                itemQuery.setSearchQueryId(searchQuery.getId());
                // The lookup uses the new GUID set just above, which is the key type held by
                // guidToSchemaMap.
                itemQuery.setSchemaName(guidToSchemaMap.get(itemQuery.getGuid()));

                List<FieldQueryCondition> fieldConditions = Lists.newArrayList();
                List<OperationFieldCondition> operationConditions = Lists.newArrayList();

                for (PersistableQueryCondition condition : itemQuery.getConditions()) {
                    findAllFieldConditions(fieldConditions, operationConditions, condition);
                }
                // Linked-with conditions are collected too; a null value matches no instanceof
                // branch and adds nothing.
                findAllFieldConditions(fieldConditions, operationConditions,
                        itemQuery.getLinkedWithConditions());

                // Update field conditions accordingly
                for (FieldQueryCondition condition : fieldConditions) {
                    Definition definition = condition.getDefinition();
                    if (definition != null) {
                        // Field GUIDs share the translation map and the definition ID map with
                        // item GUIDs. An untranslated field ends up with a null GUID and a null
                        // ID.
                        String fieldGuid = queryGuidMap.get(definition.getGuid());
                        Long newFieldDefnId = itemGuidToDefnIdMap.get(fieldGuid);
                        definition.setGuid(fieldGuid);
                        definition.setId(newFieldDefnId);
                    }
                }

                // Update operation conditions accordingly
                for (OperationFieldCondition condition : operationConditions) {
                    Definition definition = condition.getDefinition();
                    if (definition != null) {
                        Long newFieldDefnId = itemGuidToDefnIdMap.get(queryGuidMap.get(definition.getGuid()));
                        definition.setGuid(queryGuidMap.get(definition.getGuid()));
                        definition.setId(newFieldDefnId);
                    }
                }
            }
        }

        // Remove item queries that are not related to the container
        if (CollectionUtils.isNotEmpty(itemsToRemove)) {
            searchQuery.getItemQueries().removeAll(itemsToRemove);
        }

        return oldItemId2newItemId;
    }

    /**
     * Depth-first flattening of And, Or and Advanced groups into the two result lists. Other
     * condition types and null are ignored.
     */
    private void findAllFieldConditions(List<FieldQueryCondition> fieldResult,
            List<OperationFieldCondition> operationResult,
            PersistableQueryCondition condition) {

        if (condition instanceof FieldQueryCondition) {
            fieldResult.add((FieldQueryCondition)condition);
        } else if (condition instanceof OperationFieldCondition) {
            operationResult.add((OperationFieldCondition)condition);
        } else if (condition instanceof AndQueryCondition) {
            for (PersistableQueryCondition cond : ((AndQueryCondition)condition).getConditions()) {
                findAllFieldConditions(fieldResult, operationResult, cond);
            }
        } else if (condition instanceof OrQueryCondition) {
            for (PersistableQueryCondition cond : ((OrQueryCondition)condition).getConditions()) {
                findAllFieldConditions(fieldResult, operationResult, cond);
            }
        } else if ((Object)condition instanceof AdvancedQueryCondition) {
            for (PersistableQueryCondition cond : ((AdvancedQueryCondition)(Object)condition).getConditions()) {
                findAllFieldConditions(fieldResult, operationResult, cond);
            }
        }
    }

    /**
     * Imported views are re-owned: each is pointed at the query and stamped as created now by the
     * session user, with updater and update date cleared. The time is read once per view, so views
     * can differ by a few milliseconds.
     */
    private void updateSearchViews(final SearchQuery searchQuery) {
        Set<SearchView> searchViews = searchQuery.getSearchViews();
        if (CollectionUtils.isNotEmpty(searchViews)) {

            // Update date created and creator
            for (SearchView view : searchViews) {
                DateTime creationTime = _timeService.getCurrentUtcDateTime();
                view.setSearchQuery(searchQuery);

                ApplicationUser currentUser = SystemSessionContext.getUser();
                // A missing session user is only logged; the view is still saved with a null
                // creator.
                if (currentUser == null) {
                    LOG.warn("No user associated with request. Saving search query without creator ID.");
                }
                view.setCreator(currentUser);
                view.setUpdater(null);
                view.setDateCreated(creationTime);
                view.setDateUpdated(null);
            }
        }
    }

    /**
     * Relies on ItemQuery's definition ID being the item definition ID used as the key in
     * getGuidMapForItems.
     */
    private void updateGuidInItems(final Iterable<ItemQuery> itemQueries, final Map<Long, String> idToGuidItemMap) {
        for (ItemQuery query : itemQueries) {
            query.setGuid(idToGuidItemMap.get(query.getDefinitionId()));
        }
    }

    /**
     * Every accessible query gets a fresh GUID before recompiling. Kept queries are recorded in
     * queryGuids by query ID. Example: with container items {10, 11}, a query over {10} is kept,
     * while a query over {10, 12} or over no items is removed from the returned list.
     */
    private List<SearchQuery> getContainerSearchQueries(final ContainerDefinitionVersion container,
            final Map<Long, String> queryGuids) {
        // Keep only the accessible queries whose item queries all belong to this container
        List<Long> itemIds = Lists.newArrayList();
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            itemIds.add(item.getDefinition().getId());
        }

        List<SearchQuery> userQueries = _searchService.findAccessibleForUser(0, 0);
        Iterator<SearchQuery> queryIterator = userQueries.iterator();
        while (queryIterator.hasNext()) {
            SearchQuery query = queryIterator.next();
            query.setGuid(UuidUtils.generateUuid());

            query = _recompiler.recompile(query, true);

            List<Long> itemQueryIds = Lists.newArrayList();
            for (ItemQuery itemQuery : query.getItemQueries()) {
                itemQueryIds.add(itemQuery.getDefinitionId());
            }

            // The item IDs are read from the recompiled query, while the list itself still holds
            // the objects returned by findAccessibleForUser.
            if (itemQueryIds.isEmpty() || !itemIds.containsAll(itemQueryIds)) {
                queryIterator.remove();
            } else {
                queryGuids.put(query.getId(), query.getGuid());
            }
        }
        return userQueries;
    }

    /**
     * guidToDefnIdMap holds both item and field GUIDs in one key space. guidToIdMap holds only
     * ACTIVE item versions, and guidToSchemaMap holds every item. Where containers share a GUID,
     * the later container overwrites the earlier entry.
     */
    private void createGuidMaps(Map<String, Long> guidToIdMap,
            Map<String, Long> guidToDefnIdMap,
            Map<String, String> guidToSchemaMap,
            Iterable<ContainerDefinitionVersion> containers) {
        for (ContainerDefinitionVersion container : containers) {
            for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
                guidToDefnIdMap.put(item.getGuid(), item.getDefinition().getId());
                // Calling equals on the status throws NullPointerException if an item has no
                // status.
                if (item.getDefinitionVersionStatus().equals(DefinitionVersionStatus.ACTIVE)) {
                    guidToIdMap.put(item.getGuid(), item.getId());
                }
                guidToSchemaMap.put(item.getGuid(), item.getSchemaName());
                for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
                    guidToDefnIdMap.put(field.getGuid(), field.getDefinition().getId());
                }
            }
        }
    }

    /**
     * Fills the caller's two maps, keyed by item and field definition ID, with the corresponding
     * GUIDs.
     */
    private Map<Long, String> getGuidMapForItems(final ContainerDefinitionVersion container,
            final Map<Long, String> idToGuidItemMap,
            final Map<Long, String> idToGuidColumnMap) {
        Map<Long, String> result = Maps.newHashMap();

        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            idToGuidItemMap.put(item.getDefinition().getId(), item.getGuid());

            for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
                idToGuidColumnMap.put(field.getDefinition().getId(), field.getGuid());
            }
        }

        return result;
    }
}
