package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.object.LogicalOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.List;
import java.util.Set;

/**
 * Specialised multiple expression for conditions.
 */
public class MultipleConditionExpression extends MultipleExpression<Condition, LogicalOperator> implements Condition {

    /**
     * Construct a condition with nested condition using the supplied term and operator.
     *
     * @param term          The term to use.
     * @param operator      The operator to use.
     * @param expression    The associated expression.
     * @param usingBrackets Should this expression be rendered with brackets?
     */
    public MultipleConditionExpression(Condition term, LogicalOperator operator, MultipleConditionExpression expression, boolean usingBrackets) {
        super(term, operator, expression, usingBrackets);
    }

    /**
     * Construct a bracketed condition expression with nested condition using the supplied term and operator.
     *
     * @param term       The term to use.
     * @param operator   The operator to use.
     * @param expression The associated expression.
     */
    public MultipleConditionExpression(Condition term, LogicalOperator operator, MultipleConditionExpression expression) {
        super(term, operator, expression, true);
    }

    /**
     * Construct a condition expression consisting of one Condition. No brackets.
     *
     * @param term The condition to use.
     */
    public MultipleConditionExpression(Condition term) {
        super(term);
    }

    /**
     * Construct a multiple condition expression from the supplied list of non-null terms
     *
     * @param terms         The list of terms to use, in order. Must not be null.
     * @param operator      The operator to use.
     * @param usingBrackets Should this expression be rendered with brackets?
     * @throws NullPointerException If the list of terms is null.
     */
    public MultipleConditionExpression(List<Condition> terms, LogicalOperator operator, boolean usingBrackets) {
        super(terms, operator, usingBrackets);
    }

    /**
     * Construct a bracketed multiple condition expression from the supplied list of non-null terms
     *
     * @param terms    The list of terms to use, in order. Must not be null.
     * @param operator The operator to use.
     * @throws NullPointerException If the list of terms is null.
     */
    public MultipleConditionExpression(List<Condition> terms, LogicalOperator operator) {
        super(terms, operator, true);
    }

    /**
     * Construct a bracketed multiple condition expression from the supplied list of non-null terms, using the
     * "OR" operator by default.
     *
     * @param terms The list of terms to use, in order. Must not be null.
     * @throws NullPointerException If the list of terms is null.
     */
    public MultipleConditionExpression(List<Condition> terms) {
        super(terms, LogicalOperator.OR, true);
    }

    /**
     * Insert the table(s) referenced by this expression into the set.
     *
     * @param tables The set into which to insert referenced tables.
     */
    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        getTerm().addReferencedTablesTo(tables);
        for (MultipleExpression<Condition, LogicalOperator> next = getExpression(); next != null; next = next.getExpression()) {
            next.getTerm().addReferencedTablesTo(tables);
        }
    }
}
