/*
 * Holds one filter condition: a column name, a value of any type, and a SimpleOperator that
 * relates them. It is a mutable bean without validation, so any field may be null.
 * QueryExecutionCriteria keeps a list of these objects but does not create them itself.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;

import java.io.Serializable;

public class QueryFilterParameter implements Serializable {

    private static final long serialVersionUID = 9013396883264879195L;

    private String _columnName;

    /**
     * Typed as Object so that values of any column type fit; toString prints it through its own
     * toString.
     */
    private Object _columnValue;

    private SimpleOperator _queryOperator;

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return _columnName;
    }

    /**
     * @param columnName the columnName to set
     */
    public void setColumnName(String columnName) {
        _columnName = columnName;
    }

    /**
     * @return the columnValue
     */
    public Object getColumnValue() {
        return _columnValue;
    }

    /**
     * @param columnValue the columnValue to set
     */
    public void setColumnValue(Object columnValue) {
        _columnValue = columnValue;
    }

    /**
     * @return the queryOperator
     */
    public SimpleOperator getQueryOperator() {
        return _queryOperator;
    }

    /**
     * @param queryOperator the queryOperator to set
     */
    public void setQueryOperator(SimpleOperator queryOperator) {
        _queryOperator = queryOperator;
    }

    public QueryFilterParameter() {

    }

    /**
     * Stores column, value and operator exactly as given, without null checks, so a null operator
     * leaves the condition incomplete for whatever code reads it.
     */
    public QueryFilterParameter(String columnName, Object columnValue, SimpleOperator queryOperator) {
        _columnName = columnName;
        _queryOperator = queryOperator;
        _columnValue = columnValue;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QueryFilterParameter [_columnName=");
        builder.append(_columnName);
        builder.append(", _columnValue=");
        builder.append(_columnValue);
        builder.append(", _queryOperator=");
        builder.append(_queryOperator);
        builder.append("]");
        return builder.toString();
    }
}
