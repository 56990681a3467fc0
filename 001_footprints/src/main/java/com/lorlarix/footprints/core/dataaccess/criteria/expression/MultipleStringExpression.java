package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Modified MultipleExpression - supports string only expressions.
 * The difference being that if a term is a String, the vendor check is performed to provide the correct SQL syntax.
 */
public class MultipleStringExpression extends MultipleExpression<Object, SearchOperator> {

    /**
     * Consructs the object
     *
     * @param term          String
     * @param operator      SearchOperator
     * @param expression    MultipleStringExpression
     * @param usingBrackets boolean
     */
    public MultipleStringExpression(Object term, SearchOperator operator, MultipleStringExpression expression, boolean usingBrackets) {
        super(term, operator, expression, usingBrackets);
    }

    /**
     * Consructs the object
     *
     * @param term String
     */
    public MultipleStringExpression(Object term) {
        super(term);
    }

    /**
     * Consructs the object
     *
     * @param terms    List<Object>
     * @param operator SearchOperator
     * @param usingBrackets boolean
     */
    public MultipleStringExpression(List<Object> terms, SearchOperator operator, boolean usingBrackets) {
        super(terms, operator, usingBrackets);
    }

    /**
     * Appends SQL to the builder
     * <p/>
     * Ex= "('term' operator ( expression ) )"
     *
     * @param builder SqlStringBuilder
     * @param vendor  DatabaseVendorType
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        MultipleStringExpression expression = null;
        Object term = getTerm();
        if (getExpression() != null) {
            expression = new MultipleStringExpression(getExpression());
        }
        if (term != null || expression != null) {
            if (expression == null) {
                // the operator denotes how the _term should be appended such as 'not _term' etc
                if (getOperator() != null && getOperator().equals(SearchOperator.NOT)) {
                    builder.build(getOperator().getOperator(vendor)).build(' ');
                }
                // append _term with the right syntax based on vendor && if _term is something else
                if (term instanceof MultipleStringExpression) {
                    ((MultipleStringExpression) term).buildSql(builder, vendor);
                } else if (term instanceof SqlBuilderable ) {
                    ((SqlBuilderable) term).buildSql(builder, vendor);
                } else {
                    builder.build("( ");
                    buildTerm(builder, term, vendor);
                    builder.build(" )");
                }
            } else if (getOperator() != null) {
                new ExpressionGroup(getOperator().getOperator(vendor), expression, term, ifUseBrackets()).buildSql(builder, vendor);
            }
        }
    }

    private void buildTerm(SqlStringBuilder builder, Object term, DatabaseVendorType vendor) {
        String string = term instanceof String ? (String) term : null;
        if( string != null && vendor != null && vendor.equals(DatabaseVendorType.SQLSERVER) && (!RegexpUtils.isQuoted(string)) &&
                (RegexpUtils.containsAsterisk(string) || StringUtils.contains(string, " "))){
            // enclose IT with double quotes - if the data contains an asterisk or space.
            // applicable to ms sql server only - so the check for vendor
            builder.build("\"" + term + "\"");
        } else {
            builder.build(term);
        }
    }


}
