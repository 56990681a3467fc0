/*
 * Builds the conditions of item filters. Each factory pairs a FilterCriteria operator with its
 * operands. EQ and NEQ leave the second operand null; BETWEEN fills both bounds.
 */
package com.lorlarix.footprints.business.calendar.model.filter;

/**
 * Makes the conditions of item filters.
 */
public final class Restrictions {

    private Restrictions() {
    }

    public static FilterCriteria eq(Object value) {
        return new FilterCriteria(FilterCriteria.Operator.EQ, value, null);
    }

    public static FilterCriteria neq(Object value) {
        return new FilterCriteria(FilterCriteria.Operator.NEQ, value, null);
    }

    /**
     * The lower bound comes first and the upper second; their order is not checked.
     */
    public static FilterCriteria between(Object lower, Object upper) {
        return new FilterCriteria(FilterCriteria.Operator.BETWEEN, lower, upper);
    }
}
