package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Operator;

import java.util.List;

/**
 * Encapsulates a list of terms and operators between them.
 * <p/>
 * When built, the terms and operators are arranged such that the terms are at the correct level: lowest level first,
 * physically nearer the start of the expression.
 */
public class MultipleExpression<T, O extends Operator> implements SqlBuilderable {

    /** The expression at the next level, if needed. */
    private MultipleExpression<T, O> _expression;

    /** The operator for this level, if needed. */
    private O _operator;

    /** The term at this level. */
    private T _term;

    /** Should this expression be rendered with brackets? */
    private boolean _usingBrackets;

    /**
     * @return expression
     */
    public MultipleExpression<T, O> getExpression() {
        return _expression;
    }

    /**
     * @return operator
     */
    public O getOperator() {
        return _operator;
    }

    /**
     * @return term
     */
    public T getTerm() {
        return _term;
    }

    /**
     * Check the enclosing bracket flag
     *
     * @return boolean
     */
    public boolean ifUseBrackets() {
        return _usingBrackets;
    }

    /**
     * Construct the expression with just a term.
     *
     * @param term The term to use.
     */
    public MultipleExpression(T term) {
        _term = term;
    }

    /**
     * Construct this expression with the supplied term and operator, nested inside the supplied expression.
     *
     * @param term          The term to use.
     * @param operator      The operator to use.
     * @param expression    The associated expression.
     * @param usingBrackets Should this expression be rendered with brackets?
     */
    public MultipleExpression(T term, O operator, MultipleExpression<T, O> expression, boolean usingBrackets) {
        this(term);
        _operator = operator;
        _expression = expression;
        _usingBrackets = usingBrackets;
    }

    /**
     * Construct this expression from the supplied list of terms. The list must not be null.
     *
     * @param terms         The list of non-null terms. Must be specified.
     * @param operator      The operator to use.
     * @param usingBrackets Should this expression be rendered with brackets?
     * @throws NullPointerException If the list is null.
     */
    public MultipleExpression(List<T> terms, O operator, boolean usingBrackets) {
        // WARNING: if the list is empty or null this will result in a broken expression.
        // No validation/error logic implemented because those cases should never occur.
        _operator = operator;
        _usingBrackets = usingBrackets;
        if (terms.size() != 0) {
            _term = terms.get(terms.size() - 1);
            if (terms.size() > 1) {
                _expression = new MultipleExpression<>(terms.subList(0, terms.size() - 1), operator, usingBrackets);
            }
        }
    }

    /**
     * Append expression SQL to the builder. No-op when both the term and the expression are empty.
     *
     * @param builder The builder.
     * @param vendor  The database vendor type; may be null.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        if (_term != null || _expression != null) {
            if (_expression == null) {
                if (_term instanceof SqlBuilderable) {
                    ((SqlBuilderable) _term).buildSql(builder, vendor);
                } else {
                    builder.build(_term);
                }
            } else if (_operator != null) {
                new ExpressionGroup(_operator.getOperator(vendor), _expression, _term, _usingBrackets).buildSql(builder, vendor);
            }
        }
    }
}
