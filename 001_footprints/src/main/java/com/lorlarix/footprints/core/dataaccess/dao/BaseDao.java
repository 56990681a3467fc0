package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryFilterParameter;
import com.lorlarix.footprints.core.dataaccess.QueryOrderParameter;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.List;

/**
 * Common persistence and named-query access for one domain type T.
 */
public interface BaseDao<T extends DomainObject> {

    T update(T domainObject);

    /**
     * Unlike update, the change is meant to go through its own transaction rather than the
     * caller's.
     */
    T updateInNewTransaction(T domainObject);

    T add(T domainObject);

    void remove(T domainObject);

    /**
     * findById takes a primitive id; isExists takes a boxed Long.
     */
    T findById(long id);

    boolean isExists(Long id);

    /*
     * Execute a named query and convert results into BaseDomainObject domains
     */
    <D> List<D> executeNamedQuery(String queryName, List<QueryParameter> queryParameters);

    /*
     * Execute a named query and convert results into BaseDomainObject domains
     */
    List<T> executeNamedQueryWithLimits(String queryName, List<QueryParameter> queryParameters, int firstResult, int maxResults);

    /*
     * Execute a named query for object type result sets, such as Columns and groups
     */
    <C> List<C> executeNamedQueryForObjectWithLimits(String queryName, List<QueryParameter> queryParameters, int firstResult, int maxResults);

    /*
     * Execute a named query for object type result sets, such as Columns and groups
     * with specified query result transformer.
     */
    <C> List<C> executeNamedQueryForObjectWithLimitsAndResultTransformer(String queryName, String resultTransformerName, List<QueryParameter> queryParameters,
                                                                         int firstResult, int maxResults, Class<C> resultType);

    /*
     * Execute a named query for object type result sets, such as Columns and groups
     * with specified query result transformer and sorting/filtering.
     */
    <C> List<C> executeNamedQueryForObjectWithLimitsAndSortingAndResultTransformer(String queryName, String resultTransformerName,
                                                                                   List<QueryParameter> queryParameters,
                                                                                   List<QueryOrderParameter> orderParameters, List<QueryFilterParameter> filterParameters,
                                                                                   int firstResult, int maxResults, Class<C> resultType);

    /**
     * Takes no order parameters, since ordering does not change a count; pass the same query
     * parameters and filters as the paged call so the total matches its pages.
     */
    Integer executeNamedQueryForObjectCountWithParams(String queryName, List<QueryParameter> queryParameters,
            List<QueryFilterParameter> filterParameters);
}
