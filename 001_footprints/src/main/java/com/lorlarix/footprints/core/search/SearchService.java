package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The exception class is given as a string, so the compiler does not check it. Renaming or moving
 * SearchServiceException must also update this value.
 */
@DefaultServiceException("com.lorlarix.footprints.core.search.SearchServiceException")
public interface SearchService extends ApplicationService {

    // exec search query
    public SearchResult execute(SearchQuery searchQuery);

    /**
     * The fully qualified parameter type is the same SearchQuery that is imported above. The
     * qualification does not change the signature.
     */
    public SearchResult executeWithoutTotal(com.lorlarix.footprints.core.search.query.SearchQuery query);

    /**
     * Counts the results of a search query
     *
     * @param searchQuery SearchQuery
     * @return long
     */
    public long count(SearchQuery searchQuery);

    /**
     * execSearchView
     *
     * @param searchView SearchView
     * @return SearchResult
     */
    public SearchResult execute(SearchView searchView);


    public void save(SearchQuery query);


    /*
     * Saves the query and returns a SearchQuery reloaded from the database.
     */
    public SearchQuery saveAndReload(SearchQuery query);

    public void save(SearchView searchView);

    /**
     * Finds a SearchQuery with the specified ID
     *
     * @param id search id
     * @return the matching SearchQuery
     */
    public SearchQuery getById(Long id);

    public void deleteById(Long id);

    /**
     * max and first are primitive ints, so both bounds must always be supplied.
     */
    public List<SearchQuery> findAccessibleForUser(int max, int first);


    /**
     * restrictions is a set of ids, the same shape of argument that countAccessibleForUser takes.
     */
    public List<SearchQuery> findAccessibleForUser(int max,
                                                   int first,
                                                   Map<String, OrderType> orderFields,
                                                   Set<Long> restrictions);

    public List<SearchQuery> findAccessibleForUser(Set<Long> itemDefinitionIds,
                                                   QueryExecutionCriteria executionCriteria);

    /**
     * Takes the same arguments as findAccessibleForUser(Set, QueryExecutionCriteria) and differs
     * only in name.
     */
    public List<SearchQuery> findAccessibleForUserForAnalytics(Set<Long> itemDefinitionIds,
                                                   QueryExecutionCriteria executionCriteria);

    public int countAccessibleForUser(Set<Long> criteria);

    /**
     * Returns all viewable SearchQuery objects that belong to the specified Subtype
     *
     * @param objectType the objectType
     * @return the list
     */
    public List<SearchQuery> findAccessibleForUserBySubtypeId(Long objectType);

    /**
     * Returns all SearchViews that were created by the specified user
     *
     * @param user the creator
     * @return the list
     */
    public List<SearchView> findSearchViewsByCreator(ApplicationUser user);

    /**
     * Returns all SearchViews that are shared with the current user
     *
     * @return the list
     */
    public List<SearchView> findSharedSearchViews();


    /**
     * reports is a boxed Boolean, so callers can pass null. How null is treated is decided by the
     * implementation.
     */
    public List<SearchQuery> findByReturnItemTypeId(Long returnItemTypeId, Boolean reports, Long userId);


    /**
     * Returns the items linked to the specified items
     *
     * @param itemIds the item ids for which linked items are to be found
     * @return the items linked to the specified items
     */
    public DataAccessCriteria findLinkedItems(Map<Long, Set<Long>> itemIds);


    /**
     * Finds a search by name and id
     *
     * @param name the search name
     * @param id the search id
     * @return the matching SearchQuery
     */
    public SearchQuery findSearchByName(String name,Long id);

    /**
     * Returns the query as a string rather than running it.
     */
    public String compileToNativeQuery(SearchQuery searchQuery);

    /**
     * Providers are registered under a string name.
     */
    public void addProvider(String providerName, SearchProvider searchProvider);

}
