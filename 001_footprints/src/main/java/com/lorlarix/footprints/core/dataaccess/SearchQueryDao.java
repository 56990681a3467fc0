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
     * Returns all searches that are accessible by <b>userId</b>, or the user is member of groups having corresponding group id's in <b>userGroupIds</b> parameter.
     * @param userId user identifier to check accessibility
     * @param userGroupIds list of user group identifiers to check accesibility for the list of user queries.
     * @param queryExecutionCriteria Query execution criteria.
     * @return all search queries for which <b>userId</b> or one of the user groups <b>userGroupIds</b> has access.
     */
    List<SearchQuery> findAccessibleForUser(Long userId, Set<Long> userGroupIds, QueryExecutionCriteria queryExecutionCriteria);
    
    /**
     * Returns all searches that are accessible by <b>userId</b>, or the user is member of groups having corresponding group id's in <b>groupIds</b> parameter. 
     * This method employs search criteria which will return only the searches suitable for analytics capabilities of the application, by either eliminating those
     * which do not return collections, or explicitly selecting the columns in SearchStatementDefinition.class, and SearchDomainDefinition.class which contain the details
     * of the searches which return collections.
     * @param userId user identifier to check accessibility
     * @param groupIds list of user group identifiers to check accesibility for the list of user queries.
     * @param queryExecutionCriteria Query execution criteria.
     * @return all search queries for which <b>userId</b> or one of the user groups <b>groupIds</b> has access.
     */
    List<SearchQuery> findAccessibleForUserForAnalytics(Long userId, Set<Long> groupIds, QueryExecutionCriteria queryExecutionCriteria);
}
