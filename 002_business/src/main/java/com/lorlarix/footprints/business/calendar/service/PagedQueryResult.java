package com.lorlarix.footprints.business.calendar.service;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of query results and the total count of matches.
 */
public class PagedQueryResult<T> {

    private final long _count;
    private final List<T> _results;

    public PagedQueryResult() {
        this(0, new ArrayList<T>());
    }

    public PagedQueryResult(long count, List<T> results) {
        _count = count;
        _results = results;
    }

    public long getCount() {
        return _count;
    }

    public List<T> getResults() {
        return _results;
    }
}
