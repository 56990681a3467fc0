package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.dao.BaseDao;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.List;
import java.util.Set;

/**
 * Search query data access object interface
 */
public interface SearchQueryDao extends BaseDao<SearchQuery> {

    /**
     * Returns all searches that are accessible by <b>userId</b> and whose item definitions are all in <b>itemDefinitionIds</b>.
     * @param userId user identifier to check accessibility
     * @param itemDefinitionIds list of item definition ids to check accesibility for the list of user queries.
     * @param queryExecutionCriteria Query execution criteria.
     * @return all search queries to which <b>userId</b> has access over the item definitions <b>itemDefinitionIds</b>.
     */
    List<SearchQuery> findAccessibleForUser(Long userId, Set<Long> itemDefinitionIds, QueryExecutionCriteria queryExecutionCriteria);
    
    /**
     * Returns all searches that are accessible by <b>userId</b> and whose item definitions are all in <b>itemDefinitionIds</b>. 
     * This method employs search criteria which will return only the searches suitable for analytics capabilities of the application, by either eliminating those
     * which do not return collections, or explicitly selecting the columns in SearchStatementDefinition.class, and SearchDomainDefinition.class which contain the details
     * of the searches which return collections.
     * @param userId user identifier to check accessibility
     * @param itemDefinitionIds list of item definition ids to check accesibility for the list of user queries.
     * @param queryExecutionCriteria Query execution criteria.
     * @return all search queries to which <b>userId</b> has access over the item definitions <b>itemDefinitionIds</b>.
     */
    List<SearchQuery> findAccessibleForUserForAnalytics(Long userId, Set<Long> itemDefinitionIds, QueryExecutionCriteria queryExecutionCriteria);
}
