/*
 * Combines several filters with logical AND: an object passes only if every wrapped filter accepts
 * it, checked in array order and stopping at the first rejection.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.filter;

public class CompoundFilter<T> implements Filter<T> {

    private Filter<T>[] _filters;

    @SafeVarargs
    public CompoundFilter(final Filter<T>... filters) {
        _filters = filters;
        // A null or empty filter array throws, so accept never runs with no filters.
        if (_filters == null || filters.length <= 0) {
            throw new IllegalArgumentException("Filters are required");
        }
    }

    @Override
    public boolean accept(final T object) {
        for (Filter<T> filter : _filters) {
            if (!filter.accept(object)) {
                return false;
            }
        }
        return true;
    }
}
