/*
 * Collects what a query run needs: named parameter values, ordering columns, filter conditions, a
 * first-result and max-results window, and a read-only flag. Callers build it through constructors
 * or add methods and pass it to DAO finders such as SearchQueryDao. The lists are held by
 * reference, so getters return the live list and add methods write into whichever list was set
 * last.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.search.OrderType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class QueryExecutionCriteria implements Serializable {

    private static final long serialVersionUID = -8080671075903115269L;

    /**
     * Starts as an empty ArrayList so add methods work without a setter call; a null list set
     * later makes addQueryParameter throw NullPointerException.
     */
    private List<QueryParameter> _queryParameters = new ArrayList<QueryParameter>();

    /**
     * @return the queryParameters
     */
    public List<QueryParameter> getQueryParameters() {
        return _queryParameters;
    }

    /**
     * @param queryParameters the queryParameters to set
     */
    public void setQueryParameters(List<QueryParameter> queryParameters) {
        _queryParameters = queryParameters;
    }

    private List<QueryOrderParameter> _queryOrderParameters = new ArrayList<QueryOrderParameter>();

    /**
     * @return the queryOrderParameters
     */
    public List<QueryOrderParameter> getQueryOrderParameters() {
        return _queryOrderParameters;
    }

    /**
     * @param queryOrderParameters the queryOrderParameters to set
     */
    public void setQueryOrderParameters(List<QueryOrderParameter> queryOrderParameters) {
        _queryOrderParameters = queryOrderParameters;
    }

    /**
     * No constructor or add method fills this list; only setQueryFilterParameters does, and
     * toString leaves it out.
     */
    private List<QueryFilterParameter> _queryFilterParameters = new ArrayList<QueryFilterParameter>();

    /**
     * Both paging values default to 0 unless a constructor or setter changes them.
     */
    private int _maxQueryResults;

    private int _firstResult;

    /**
     * @return the queryFilterParameters
     */
    public List<QueryFilterParameter> getQueryFilterParameters() {
        return _queryFilterParameters;
    }

    /**
     * @param queryParameters the queryFilterParameters to set
     */
    public void setQueryFilterParameters(List<QueryFilterParameter> queryParameters) {
        _queryFilterParameters = queryParameters;
    }

    /**
     * @return the maxQueryResults
     */
    public int getMaxQueryResults() {
        return _maxQueryResults;
    }

    /**
     * @param maxQueryResults the maxQueryResults to set
     */
    public void setMaxQueryResults(int maxQueryResults) {
        _maxQueryResults = maxQueryResults;
    }

    /**
     * @return the firstResult
     */
    public int getFirstResult() {
        return _firstResult;
    }

    /**
     * @param firstResult the firstResult to set
     */
    public void setFirstResult(int firstResult) {
        _firstResult = firstResult;
    }

    public QueryExecutionCriteria() {

    }

    /**
     * Only this constructor and setReadOnly can make the flag false, because the field initializer
     * sets true before the constructor body runs.
     */
    public QueryExecutionCriteria(boolean readonly) {
        _readOnly = readonly;
    }

    /**
     * Takes max results first and first result second: (20, 40) asks for up to 20 rows starting at
     * result 40.
     */
    public QueryExecutionCriteria(int maxQueryResults, int firstResult) {
        _maxQueryResults = maxQueryResults;
        _firstResult = firstResult;

    }

    public QueryExecutionCriteria(List<QueryParameter> queryParameters) {
        _queryParameters = queryParameters;
    }

    /**
     * Sets both paging values to -1, unlike the 0 defaults of the no-argument constructor;
     * readOnly stays true.
     */
    public static QueryExecutionCriteria createQueryExecutionCriteriaWithoutLimit() {
        return new QueryExecutionCriteria(-1, -1);
    }

    public QueryExecutionCriteria(List<QueryParameter> queryParameters, List<QueryOrderParameter> queryOrderParameters) {
        _queryParameters = queryParameters;
        _queryOrderParameters = queryOrderParameters;
    }

    /**
     * Appends without any check, so this overload is the only way to add a parameter whose value
     * is null.
     */
    public void addQueryParameter(QueryParameter param) {
        _queryParameters.add(param);
    }

    /**
     * Throws before building the parameter if the name is null or empty or the value is null.
     */
    public void addQueryParameter(String paramName, Object paramValue) {
        Validate.notEmpty(paramName, "paramName is empty");
        Validate.notNull(paramValue, "paramValue is null");
        QueryParameter param = new QueryParameter(paramName, paramValue);
        _queryParameters.add(param);
    }

    public void addQueryOrderParameter(QueryOrderParameter orderParam) {
        _queryOrderParameters.add(orderParam);
    }

    /**
     * Checks only the column name; QueryOrderParameter turns a null orderType into ASCENDING. A
     * column that is already listed is appended again.
     */
    public void addQueryOrderParameter(String columnName, OrderType orderType) {
        Validate.notEmpty(columnName, "paramName is empty");
        QueryOrderParameter orderParam = new QueryOrderParameter(columnName, orderType);
        _queryOrderParameters.add(orderParam);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QueryExecutionCriteria [_queryParameters=");
        builder.append(_queryParameters);
        builder.append(", _queryOrderParameters=");
        builder.append(_queryOrderParameters);
        builder.append(", _maxQueryResults=");
        builder.append(_maxQueryResults);
        builder.append(", _firstResult=");
        builder.append(_firstResult);
        builder.append(", _readOnly=");
        builder.append(_readOnly);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Defaults to true for all constructors except the boolean one.
     */
    private boolean _readOnly = true;

    /**
     * Sets read only
     * @param readOnly if set to <code>true</code>, hibernate and EJB query will be set to be read only (no hibernate entity attachment)
     */
    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    /**
     * @return <code>true</code> for {@code Query#setReadOnly(boolean)}; <code>true</code> by default
     */
    public boolean isReadOnly() {
        return _readOnly;
    }
}
