package com.lorlarix.footprints.business.calendar.model.filter;

/**
 * A condition on one value of a filter: equal, not equal, or between two bounds (inclusive).
 * Made through Restrictions.
 */
public final class FilterCriteria {

    /**
     * How the value is compared.
     */
    public enum Operator {
        EQ, NEQ, BETWEEN
    }

    private final Operator _operator;
    private final Object _value;
    private final Object _upperValue;

    FilterCriteria(Operator operator, Object value, Object upperValue) {
        _operator = operator;
        _value = value;
        _upperValue = upperValue;
    }

    public Operator getOperator() {
        return _operator;
    }

    public Object getValue() {
        return _value;
    }

    public Object getUpperValue() {
        return _upperValue;
    }
}
