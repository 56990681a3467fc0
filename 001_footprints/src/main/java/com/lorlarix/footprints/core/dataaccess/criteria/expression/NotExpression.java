package com.lorlarix.footprints.core.dataaccess.criteria.expression;

/**
 * A NOT condition.
 */
public class NotExpression extends ExpressionGroup {

    /**
     * Construct a NOT condition using the supplied condition.
     *
     * @param right The single (negated, right hand) condition.
     */
    public NotExpression(Condition right) {
        super("NOT", new NoConditionExpression(), right);
    }
}
