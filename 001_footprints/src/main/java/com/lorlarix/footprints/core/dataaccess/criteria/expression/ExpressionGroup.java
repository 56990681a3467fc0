/*
 * Renders two operands joined by an operator keyword, optionally inside brackets; AndExpression
 * builds on it. Each side is either a query part that writes its own SQL or any other object,
 * which is written through its string form inside brackets.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Set;

public class ExpressionGroup implements SqlBuilderable {

    private final String _operator;
    private final Object _left;
    private final Object _right;
    /**
     * Always true when the three-argument constructor is used.
     */
    private final boolean _usingBrackets;

    public ExpressionGroup(String operator, Object left, Object right) {
        _left = left;
        _right = right;
        _operator = operator;

        _usingBrackets = true;
    }

	public ExpressionGroup(final String operator, final Object left, final Object right, boolean usingBrackets) {
		_left = left;
		_right = right;
		_operator = operator;

		_usingBrackets = usingBrackets;
	}

	@Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {

		if(_usingBrackets)
			builder.build("( ");

		// Any other object, null included, is written through its string form as ( text ).
		if (_left instanceof MultipleStringExpression)
			((MultipleStringExpression) _left).buildSql(builder, vendor);
		else if (_left instanceof SqlBuilderable)
            ((SqlBuilderable) _left).buildSql(builder, vendor);
		else
			builder.build("( ").build(_left).build(" )");

        // With brackets, left a, operator AND and right b give ( a AND, then a line break, then b
        // ), because the operator is always followed by a newline.
        builder.build(' ').
                build(_operator).
                buildln();

        if (_right instanceof MultipleStringExpression)
            ((MultipleStringExpression) _right).buildSql(builder, vendor);
        else if (_right instanceof SqlBuilderable)
            ((SqlBuilderable) _right).buildSql(builder, vendor);
		else
            builder.build("( ").build(_right).build(" )");

		if(_usingBrackets)
			builder.build(" )");
    }

    /**
     * Only sides that implement Condition add tables; any other side, such as a plain string, adds
     * none.
     */
    public void addReferencedTablesTo(Set<Table> tables) {
		if(_left instanceof Condition)
			((Condition) _left).addReferencedTablesTo(tables);
		if(_right instanceof Condition)
			((Condition) _right).addReferencedTablesTo(tables);
    }
}
