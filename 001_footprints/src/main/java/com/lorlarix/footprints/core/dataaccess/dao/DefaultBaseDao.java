/*
 * Forwards persistence and named-query calls for one entity class to an injected
 * DataAccessService. Each query method builds a fresh QueryExecutionCriteria, copies in the
 * parameters, sets read-only to false, and may set a first-result offset and a result limit. It
 * then calls the matching service method. The entity class given to the constructor is used only
 * by findById, while the single injected service backs every method and is exposed to subclasses
 * through getDataAccessService. The protected varargs helpers let subclasses pass parameters
 * inline. They end either on the public list-based methods or directly on the service.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryFilterParameter;
import com.lorlarix.footprints.core.dataaccess.QueryOrderParameter;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for DAO implementations. Provides persist and retrieve operations.
 * 
 */
public abstract class DefaultBaseDao<T extends DomainObject> implements BaseDao<T> {
    /** The bean class for the Dao. */
    private final Class<T> _entityClass;

    /** The <code>DataAccessService</code> instance. */
    @Autowired
    private DataAccessService _dataAccessService;

    /**
     * @return the <code>DataAccessService</code> instance.
     */
    public DataAccessService getDataAccessService() {
        // The field is filled by Spring field injection after construction, so this returns null
        // if called from a constructor.
        return _dataAccessService;
    }

    /**
     * Creates new instance.
     * 
     * @param beanClass the value for <code>_entityClass</code>.
     */
    public DefaultBaseDao(Class<T> beanClass) {
        // Stored without a null check. Only findById reads it.
        _entityClass = beanClass;
    }

    /**
     * {@inheritDoc}
     * This method persists the entity and returns the reloaded instance.
     */
    @Override
    public T update(T bean) {
        // Same service call as add, so update and add behave identically at this level. Both
        // return the result of persistAndReload.
        return _dataAccessService.persistAndReload(bean);
    }

    @Override
    public T updateInNewTransaction(final T bean) {
        // Fails with a NullPointerException before any new transaction is opened.
        Validate.notNull(bean);
        // The callback's return value becomes this method's result, so the caller gets whatever
        // update returned inside the new transaction.
        return TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<T>() {
            @Override
            public T execute() {
                // Calls this.update, so a subclass override of update also runs inside the new
                // transaction.
                return update(bean);
            }
        });
    }

    /**
     * {@inheritDoc}
     * This method persists the new entity and returns the reloaded instance.
     */
    @Override
    public T add(T bean) {
        return _dataAccessService.persistAndReload(bean);
    }

    /**
     * {@inheritDoc}
     * This method removes the specified entity.
     */
    @Override
    public void remove(T bean) {
        _dataAccessService.delete(bean);
    }

    /**
     * {@inheritDoc}
     * This method retrieves the current version of the entity.
     */
    @Override
    public T findById(long id) {
        // Looks up by the class passed to the constructor. For example, DefaultBusinessProcessDao
        // passes BusinessProcess.class, so this retrieves a BusinessProcess.
        return _dataAccessService.retrieve(_entityClass, id);
    }

    /**
     * {@inheritDoc}
     * This method tells if the entity exists.
     */
    @Override
    public boolean isExists(Long id) {
        // The Long id is unboxed to long for findById, so a null id throws a NullPointerException.
        // Existence is tested by loading the whole entity.
        return (findById(id) != null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <D> List<D> executeNamedQuery(String queryName, List<QueryParameter> queryParameters) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        // Every read method in this class sets read-only to false explicitly.
        criteria.setReadOnly(false);
        // Uses the ForObject service method, so the element type D is inferred from the caller and
        // is not tied to T.
        return _dataAccessService.executeNamedQueryForObject(queryName, criteria);
    }

    @Override
    public List<T> executeNamedQueryWithLimits(String queryName, List<QueryParameter> queryParameters, int offset,
            int limit) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        criteria.setReadOnly(false);
        // Offset and limit are forwarded unchanged. Subclasses here pass -1 for both in some
        // calls, and the service decides what that means.
        criteria.setFirstResult(offset);
        criteria.setMaxQueryResults(limit);
        // Unlike the ForObject variant below, the result is typed as a list of the DAO's entity
        // type T.
        return _dataAccessService.executeNamedQuery(queryName, criteria);
    }

    @Override
    public <C> List<C> executeNamedQueryForObjectWithLimits(String queryName, List<QueryParameter> queryParameters,
            int offset, int limit) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        criteria.setReadOnly(false);
        criteria.setFirstResult(offset);
        criteria.setMaxQueryResults(limit);
        return _dataAccessService.executeNamedQueryForObject(queryName, criteria);
    }

    @Override
    public <C> List<C> executeNamedQueryForObjectWithLimitsAndResultTransformer(String queryName, String resultMapping,
            List<QueryParameter> queryParameters, int offset, int limit, Class<C> transformClass) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        criteria.setReadOnly(false);
        criteria.setFirstResult(offset);
        criteria.setMaxQueryResults(limit);
        // The result mapping name and target class go to the service with the paged criteria, so
        // rows come back as transformClass instances.
        return _dataAccessService.executeNamedQueryForObjectWithTransform(queryName, resultMapping, criteria,
                transformClass);
    }
    
    @Override
    public <C> List<C> executeNamedQueryForObjectWithLimitsAndSortingAndResultTransformer( String queryName, 
            String resultMapping, List<QueryParameter> queryParameters,
            List<QueryOrderParameter> queryOrderParameters, List<QueryFilterParameter> queryFilterParameters,
            int offset, int limit, Class<C> transformClass) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        // Only this method and the count method also carry order and filter parameters in the
        // criteria.
        criteria.setQueryOrderParameters(queryOrderParameters);
        criteria.setQueryFilterParameters(queryFilterParameters);
        criteria.setReadOnly(false);
        criteria.setFirstResult(offset);
        criteria.setMaxQueryResults(limit);
        return _dataAccessService.executeNamedQueryForObjectWithTransform(queryName, resultMapping, criteria,
                transformClass);
    }
    
    @Override
    public Integer executeNamedQueryForObjectCountWithParams(String queryName,
            List<QueryParameter> queryParameters, List<QueryFilterParameter> queryFilterParameters) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        criteria.setQueryFilterParameters(queryFilterParameters);
        criteria.setReadOnly(false);
        // No offset or limit is set, so the count covers every row that matches the parameters and
        // filters.
        return _dataAccessService.executeNamedQueryForObjectCountWithParams(queryName, criteria);
    }

    protected <D extends DomainObject> List<D> executeNamedQuery(String queryName, QueryParameter... queryParameters) {
        List<QueryParameter> params;
        // isNotEmpty is false for both a null and a zero-length varargs array, so a call with no
        // parameters gets an immutable empty list. The List-typed argument then resolves to the
        // public executeNamedQuery overload.
        if (ArrayUtils.isNotEmpty(queryParameters)) {
            params = Arrays.asList(queryParameters);
        } else {
            params = Collections.emptyList();
        }
        return executeNamedQuery(queryName, params);
    }

    protected <C> C executeSingleResultNamedQuery(String queryName, QueryParameter... queryParameters) {
        // There is no empty check here, unlike executeNamedQuery. No varargs gives an empty list,
        // but an explicit null array makes Arrays.asList throw a NullPointerException.
        return executeSingleResultNamedQuery(queryName, Arrays.asList(queryParameters));
    }

    protected <C> C executeSingleResultNamedQuery(String queryName, List<QueryParameter> queryParameters) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(queryParameters);
        criteria.setReadOnly(false);
        // The generic C is inferred at the call site, so the service's result is cast to whatever
        // the caller assigns it to. A mismatched type fails there with a ClassCastException.
        return _dataAccessService.executeNamedQueryWithUniqueResult(queryName, criteria);
    }

    protected void executeNamedQueryUpdate(String queryName, QueryParameter... queryParameters) {
        executeNamedQueryUpdate(queryName, Arrays.asList(queryParameters));
    }

    protected void executeNamedQueryUpdate(String queryName, List<QueryParameter> queryParameters) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        // Unlike the read methods, the read-only flag is left at the criteria's default.
        criteria.setQueryParameters(queryParameters);
        _dataAccessService.executeNamedQueryUpdate(queryName, criteria);
    }

    /**
     * Get max number of parameters for in expression, as reported by the database provider.
     * 
     * @return the maximal number of parameters allowed in an in expression.
     */
    protected int getMaxParametersNumberForInExpression() {
        // Read through the service's database provider on every call, not cached here.
        return getDataAccessService().getDatabaseProvider().getMaxParametersForInExpression();
    }

}
