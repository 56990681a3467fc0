/*
 * Mutable holder for the request parameters of a data grid: per-field filters, paging values, sort
 * and group orderings, a UI component state value and a flag for OR-combined filtering. It has no
 * logic of its own; each method reads or replaces one field, so any validation or defaulting is
 * left to the code that consumes it.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentStateValue;
import com.lorlarix.footprints.core.search.OrderType;

import java.util.Map;

public class GridParameters {

    /**
     * Keyed by field name, then by filter type to its operand; starts as an empty map so callers
     * can put entries without a null check until setFilterFields replaces it.
     */
    private Map<String, Map<GridFilterType, Object>> _filterFields = Maps.newHashMap();
    /**
     * The three long paging fields default to 0 and are stored independently; nothing here keeps
     * offset consistent with page and limit.
     */
    private long _limit;
    private long _offset;
    private long _page;
    private UiComponentStateValue _stateValue;
    private Map<String, OrderType> _sortField;
    private Map<String, OrderType> _groupField;
    /**
     * Boxed, so it can be null as well as true or false, and starts null, as the sort and group
     * maps do.
     */
    private Boolean _orFiltering;

    public UiComponentStateValue getStateValue()
    {
        return _stateValue;
    }

    public void setStateValue( UiComponentStateValue stateValue )
    {
        _stateValue = stateValue;
    }

    public long getPage()
    {
        return _page;
    }

    public void setPage( long page )
    {
        _page = page;
    }

    public long getLimit()
    {
        return _limit;
    }

    public void setLimit( long limit )
    {
        _limit = limit;
    }

    public long getOffset()
    {
        return _offset;
    }

    public void setOffset( long offset )
    {
        _offset = offset;
    }

    public Map<String, Map<GridFilterType, Object>> getFilterFields()
    {
        return _filterFields;
    }

    public void setFilterFields(Map<String, Map<GridFilterType, Object>> filterFields)
    {
        this._filterFields = filterFields;
    }

    public Map<String, OrderType> getSortField()
    {
        return _sortField;
    }

    public void setSortField( Map<String, OrderType> sortField )
    {
        _sortField = sortField;
    }

    public Map<String, OrderType> getGroupField()
    {
        return _groupField;
    }

    public void setGroupField( Map<String, OrderType> groupField )
    {
        _groupField = groupField;
    }

    public Boolean getOrFiltering()
    {
        return _orFiltering;
    }

    public void setOrFiltering( Boolean orFiltering )
    {
        _orFiltering = orFiltering;
    }
}
