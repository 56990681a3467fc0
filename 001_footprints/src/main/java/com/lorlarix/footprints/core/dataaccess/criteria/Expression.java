/*
 * Static factories that wrap Condition objects in AND, OR and NOT expression objects, so nested
 * boolean logic can be built from simpler conditions.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import com.lorlarix.footprints.core.dataaccess.criteria.expression.AndExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.NotExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.OrExpression;

public final class Expression {

    /**
     * The constructor is private because the class holds only static factories, so it cannot be
     * instantiated from outside.
     */
    private Expression() {
    }

    /**
     * Each call builds a new expression and keeps left and right in the order given.
     */
    public static AndExpression and(Condition left, Condition right) {
        return new AndExpression(left, right);
    }

    public static OrExpression or(Condition left, Condition right) {
        return new OrExpression(left, right);
    }

    /**
     * NotExpression wraps a condition object, and inverts the query meaning
     */
    public static NotExpression not(Condition condition) {
        return new NotExpression(condition);
    }
}
