/*
 * Pairs a parameter name with the value to bind to it. It is a mutable bean without checks; the
 * only name and value validation happens in QueryExecutionCriteria.addQueryParameter(String,
 * Object).
 */
package com.lorlarix.footprints.core.dataaccess;

import java.io.Serializable;

public class QueryParameter implements Serializable {
    
	private static final long serialVersionUID = -8080671075903115269L;
	
	private String _paramName;
	
	private Object _paramValue;
	
	/**
     * @return the paramName
     */
    public String getParamName() {
        return _paramName;
    }

    /**
     * @param paramName the paramName to set
     */
    public void setParamName(String paramName) {
        _paramName = paramName;
    }

    /**
     * @return the paramValue
     */
    public Object getParamValue() {
        return _paramValue;
    }

    /**
     * @param paramValue the paramValue to set
     */
    public void setParamValue(Object paramValue) {
        _paramValue = paramValue;
    }

    public QueryParameter() {
        
    }
    
    /**
     * Stores name and value as given, including a null value; passing such an object to
     * addQueryParameter(QueryParameter) is the only way to put a null binding into the criteria.
     */
    public QueryParameter(String paramName, Object paramValue) {
	    _paramName = paramName;
	    _paramValue = paramValue;
	}

	@Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("QueryParameter [_paramName=");
        builder.append(_paramName);
        builder.append(", _paramValue=");
        builder.append(_paramValue);
        builder.append("]");
        return builder.toString();
    }
}
