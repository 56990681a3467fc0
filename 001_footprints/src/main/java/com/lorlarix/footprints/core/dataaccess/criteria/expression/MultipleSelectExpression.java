package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.UnionOperator;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

/**
 * Specialized multiple expression for union select statements.
 */

public class MultipleSelectExpression extends MultipleExpression<SelectCriteria, UnionOperator> implements SelectCriteria {

    /**
     * Construct a select mutliple expression using the supplied terms and operator.
     *
     * @param term          The term to use.
     * @param operator      The operator to use.
     * @param expression    The associated expression.
     * @param usingBrackets Should brackets be used.
     */
    public MultipleSelectExpression(SelectCriteria term, UnionOperator operator, MultipleSelectExpression expression, boolean usingBrackets) {
        super(term, operator, expression, usingBrackets);
    }

    /**
     * Construct a select expression consisting of one select. The term must not be null.
     *
     * @param term The condition to use. Must be specified.
     * @throws NullPointerException If the condition is null.
     */
    public MultipleSelectExpression(SelectCriteria term) {
        super(term);
    }

    /**
     * Construct a multiple select expression from the supplied list of non-null terms
     *
     * @param terms         The list of terms to use, in order. Must not be null.
     * @param operator      The operator to use.
     * @param usingBrackets Should brackets be used.
     * @throws NullPointerException If the list of terms is null.
     */
    public MultipleSelectExpression(List<SelectCriteria> terms, UnionOperator operator, boolean usingBrackets) {
        super(terms, operator, usingBrackets);
    }

    /**
     * Not supported; always returns null.
     */
    @Override
    public String toSql(DatabaseVendorType vendor) {
        NopUtils.unused(vendor);
        return null;
    }
}
