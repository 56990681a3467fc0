/*
 * Serves the external API's search operations: listing saved searches, running a saved search by
 * id, and finding the tickets linked to a contact. listSearches collects search queries and turns
 * each one into a Search through buildSearch. runSearch and getContactAssociatedTickets each
 * produce a SearchResult and hand it to buildRunSearchResponse. That method reloads every row's
 * dynamic item and item definition version, then uses the query helper to fill in field and
 * assignee details. The class keeps no state of its own beyond its injected services.
 */
package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionSubtypeFinder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContactSearchHelper;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.business.container.search.recompiler.SearchQueryRecompiler;
import com.lorlarix.footprints.business.externalapi.entity.GetContactAssociatedTicketsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ItemDetailsResponse;
import com.lorlarix.footprints.business.externalapi.entity.ListSearchesRequest;
import com.lorlarix.footprints.business.externalapi.entity.RunSearchRequest;
import com.lorlarix.footprints.business.externalapi.entity.RunSearchResponse;
import com.lorlarix.footprints.business.externalapi.entity.Search;
import com.lorlarix.footprints.business.externalapi.entity.SearchRow;
import com.lorlarix.footprints.business.externalapi.entity.SearchesResponse;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/* package */ class SearchesApiHelper {

    @Autowired
    private ContainerSearchService _containerSearchService;

    @Autowired
    private SearchService _searchService;

    @Autowired
    private DefinitionSubtypeFinder _definitionSubtypeFinder;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private QueryApiHelper _queryApiHelper;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    
    @Autowired
    private ContactSearchHelper _contactSearchHelper;
    
    @Autowired
    private SearchQueryRecompiler _searchQueryRecompiler;

    /**
     * When an item type name is given, the current user's personal searches for that type are
     * listed first, followed by the shared searches for the same type. Without a type name, only
     * the results of the accessible-for-user query are listed.
     */
    public SearchesResponse listSearches(ListSearchesRequest listSearchesRequest) {

        List<SearchQuery> personalContactsSearchList = null;
        List<SearchQuery> sharedContactsSearchList = null;

        if (listSearchesRequest.getItemTypeName() != null) {
            DefinitionSubtype definitionSubtype = _definitionSubtypeFinder
                    .getDefinitionSubtypeByName(listSearchesRequest.getItemTypeName());

            // fetch all personal Searches for a certain Definition Id (itemType) and currently logged in user
            personalContactsSearchList = _containerSearchService.getSearchQueriesByReturnItemTypeId(
                    definitionSubtype.getId(), false, SystemSessionContext.getUserIdOrComponentId());

            // fetch all shared Searches for a certain Definition Id (itemType)
            sharedContactsSearchList = _containerSearchService
                    .getSearchQueriesByReturnItemTypeId(definitionSubtype.getId(), true, null);

        } else {
            // In this branch the shared list stays null, so the second loop below is skipped.
            personalContactsSearchList = _containerSearchService.getSearchQueriesAccessibleForUser(false, 0, 0, null);
        }

        SearchesResponse searchesResponse = new SearchesResponse();
        List<Search> searchesList = new ArrayList<Search>();

        // These null checks let either list be left unassigned by the branch above without failing
        // the loops.
        if (personalContactsSearchList != null) {
            for (SearchQuery searchQuery : personalContactsSearchList) {
                searchesList.add(buildSearch(searchQuery));
            }
        }

        if (sharedContactsSearchList != null) {
            for (SearchQuery searchQuery : sharedContactsSearchList) {
                searchesList.add(buildSearch(searchQuery));
            }
        }

        searchesResponse.setSearches(searchesList);
        return searchesResponse;

    }

    /**
     * Copies the description, id and name. The search type comes from the query's default view:
     * "Shared" if that view is shared, otherwise "Private". If no view is marked default, the type
     * stays unset; if several are, the last one in iteration order decides.
     */
    private Search buildSearch(SearchQuery searchQuery) {
        Search search = new Search();
        
        search.setSearchDescription(searchQuery.getDescription());
        search.setSearchId(searchQuery.getId());
        search.setSearchName(searchQuery.getName());
        
        for (SearchView searchView : searchQuery.getSearchViews()) {
                 if(searchView.getIsDefaultView()) {
                     if (searchView.getIsShared()) {
                         search.setSearchType("Shared");
                     } else {
                         search.setSearchType("Private");
                     }
                 }
        }
        
        return search;
    }

    /**
     * Loads the stored query by id and throws SEARCH_NOT_FOUND, with the id as the message
     * argument, when no query exists. Otherwise it recompiles the query and executes it without
     * computing a total.
     */
    public RunSearchResponse runSearch(RunSearchRequest runSearchRequest) {
        Long searchId = runSearchRequest.getSearchId();
        SearchQuery searchQuery = _searchService.getById(searchId);
        if (searchQuery == null) {
            throw new ExternalApiServiceException(ExternalApiServiceErrorCode.SEARCH_NOT_FOUND,
                    new String[] {searchId.toString()});
        }
        // The recompiled query, not the query as loaded, is the one passed to execution.
        SearchQuery recompiledQuery = _searchQueryRecompiler.recompile(searchQuery, false);
        SearchResult searchResult = _searchService.executeWithoutTotal(recompiledQuery);
        return buildRunSearchResponse(searchResult);
    }

    /**
     * Resolves the ACTIVE item definition version of the given contact definition and passes that
     * version's id and the contact's primary key value to the contact search helper. The result
     * then goes through the same row mapping that runSearch uses.
     */
    public RunSearchResponse getContactAssociatedTickets(
            GetContactAssociatedTicketsRequest getContactAssociatedTicketsRequest) {
        ItemDefinitionVersion contactDefinitionversion = _containerDefinitionService
                .getDefinitionVersionByDefinitionIdAndStatus(getContactAssociatedTicketsRequest.getContactDefinitionId(),
                        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        
        SearchResult searchResult = _contactSearchHelper.findContactAssociatedTickets(contactDefinitionversion.getId(),
                getContactAssociatedTicketsRequest.getPrimaryKeyValue(), null);
        
        return buildRunSearchResponse(searchResult);
    }

    /**
     * Treats the first value of each row as the item id and the row's meta id as the definition
     * version id. A row is skipped when its item cannot be loaded with the NO dependency filter,
     * so the response can hold fewer items than the result has rows. Rows keep their order in the
     * result.
     */
    private RunSearchResponse buildRunSearchResponse(SearchResult searchResult) {
        RunSearchResponse searchResponse = new RunSearchResponse();
        List<SearchRow> items = new ArrayList<>();
        for (RowData row : searchResult.getRowsData()) {
            // This cast requires the first column of every row to hold a Long item id; any other
            // type fails with a ClassCastException.
            Long itemId = (Long) row.getRowValues().get(0);
            Long definitionVersionId = row.getMetaId();
            AggregateDynamicItem dynamicItem = _dynamicItemService.getById(
                    definitionVersionId, itemId, DynamicItemDependencies.NO.getFilter());
            if (dynamicItem != null) {
                ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                        .getById(definitionVersionId, ItemDefinitionVersion.class);

                SearchRow searchRow = new SearchRow();
                // The container id and name come from the version's container definition version,
                // while the item definition id and name come from the item version itself.
                searchRow.setContainerDefinitionId(itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId());
                searchRow.setContainerDefinitionName(itemDefinitionVersion.getContainerDefinitionVersion().getExternalName());
                searchRow.setItemDefinitionId(itemDefinitionVersion.getDefinition().getId());
                searchRow.setItemDefinitionName(itemDefinitionVersion.getExternalName());

                // A new empty list is passed as the first argument. Only the item fields and
                // assignees are taken from the returned details.
                ItemDetailsResponse itemDetailsResponse =
                    _queryApiHelper.getItemDetails(new ArrayList<>(), itemDefinitionVersion, dynamicItem);
                searchRow.setItemFields(itemDetailsResponse.getItemFields());
                
                searchRow.setAssignees(itemDetailsResponse.getAssignees());
                // The item id is read from the loaded dynamic item rather than from the row value
                // that was used to look it up.
                searchRow.setItemId(dynamicItem.getId());
                items.add(searchRow);
            }
        }

        searchResponse.setItems(items);
        return searchResponse;
    }

}
