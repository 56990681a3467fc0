/*
 * Renders a binary comparison of the form left operator right. Each side is either a Matchable or
 * a parenthesized sub-select, and NOT may be placed before the operator. The five core
 * constructors set one field per side. The literal constructors wrap booleans, numbers, strings
 * and dates in argument objects and chain into those core ones. buildSql uses a side's sub-select
 * when it is set and its matchable otherwise, and addReferencedTablesTo reports tables only from
 * matchable sides.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.BooleanArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.FloatArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.IntegerArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.condition.argument.StringArgument;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Matchable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Set;

import org.joda.time.DateTime;

@SuppressWarnings("PMD.LongVariable")
public class SimpleExpression implements Condition {

	/**
	 * For each side the constructors assign either the matchable or the select field, never both.
	 */
	private Matchable _left;
	private DataAccessCriteria _selectCriteriaLeft;
	private final SimpleOperator _operator;
	private Matchable _right;
	private DataAccessCriteria _selectCriteriaRight;
	/**
	 * When true, buildSql writes NOT just before the operator, so an operator rendering as LIKE
	 * produces a NOT LIKE b.
	 */
	private boolean _notExpression;

	public Matchable getLeft() {
		return _left;
	}

	public SimpleOperator getComparisonOperator() {
		return _operator;
	}

	public Matchable getRight() {
		return _right;
	}

	public SimpleExpression(final Matchable left, final SimpleOperator operator, final Matchable right) {
		_left = left;
		_operator = operator;
		_right = right;
		_notExpression = false;
	}

	/**
	 * @param left
	 * @param operator
	 * @param right
	 * @param notExpression
	 *            true if this expression is a NOT expression
	 */
	public SimpleExpression(final Matchable left, final SimpleOperator operator, final Matchable right, final boolean notExpression) {
		_left = left;
		_operator = operator;
		_right = right;
		_notExpression = notExpression;
	}

	public SimpleExpression(final Matchable left, final SimpleOperator op, final DataAccessCriteria select) {
		_left = left;
		_operator = op;
		_selectCriteriaRight = select;
		_notExpression = false;
	}

	public SimpleExpression(final DataAccessCriteria select, final SimpleOperator op, final Matchable right) {
		_right = right;
		_operator = op;
		_selectCriteriaLeft = select;
		_notExpression = false;
	}

	public SimpleExpression(final DataAccessCriteria leftSelect, final SimpleOperator operator, final DataAccessCriteria rightSelect) {
		_selectCriteriaLeft = leftSelect;
		_operator = operator;
		_selectCriteriaRight = rightSelect;
		_notExpression = false;
	}

	@SuppressWarnings("PMD.BooleanInstantiation")
	public SimpleExpression(final Matchable column, final SimpleOperator op, final boolean val) {
		this(column, op, new BooleanArgument(val));
	}

	public SimpleExpression(final Matchable column, final SimpleOperator operator, final DateTime date) {
		// The date is first formatted with the pattern yyyy-MM-dd HH:mm:ss.S. It then goes through
		// the String constructor, so it becomes a StringArgument built with the same operator.
		this(column, operator, date.toString("yyyy-MM-dd HH:mm:ss.S"));
	}

	public SimpleExpression(final Matchable column, final SimpleOperator operator, final double val) {
		this(column, operator, new FloatArgument(val));
	}

	public SimpleExpression(final Matchable column, final SimpleOperator operator, final long val) {
		this(column, operator, new IntegerArgument(val));
	}

	public SimpleExpression(final DataAccessCriteria select, final SimpleOperator operator, final String col) {
		this(select, operator, new StringArgument(col, operator));
	}

	public SimpleExpression(final int val, final SimpleOperator operator, final DataAccessCriteria select) {
		// The int literal becomes the left side and the sub-select the right, so the SQL reads the
		// literal's text, the operator, then the parenthesized select.
		this(new IntegerArgument(val), operator, select);
	}

	public SimpleExpression(final DataAccessCriteria select, final SimpleOperator operator, final int integer) {
		this(select, operator, new IntegerArgument(integer));
	}

	public SimpleExpression(final DataAccessCriteria select, final SimpleOperator operator, final DateTime date) {
		this(select, operator, date.toString("yyyy-MM-dd HH:mm:ss.S"));
	}

	public SimpleExpression(final Matchable matchable, final SimpleOperator operator, final String col) {
		this(matchable, operator, new StringArgument(col, operator));
	}

	@Override
	public void buildSql(final SqlStringBuilder out, final DatabaseVendorType vendor) {

		// A sub-select on the left is wrapped in parentheses. When neither field for a side is
		// set, the call on that side's matchable throws NullPointerException.
		if (_selectCriteriaLeft != null) {
			out.build("(");
			_selectCriteriaLeft.buildSql(out, vendor);
			out.build(")");
		} else {
			_left.buildSql(out, vendor);
		}

		if (_notExpression) {
			out.build(" NOT");
		}
		// Single spaces surround the vendor-specific operator text. Column a, operator = and an
		// argument rendering as 5 give a = 5, or a NOT = 5 when the NOT flag is set.
		out.build(' ').build(_operator.getOperator(vendor)).build(' ');

		if (_selectCriteriaRight != null) {
			out.build("(");
			_selectCriteriaRight.buildSql(out, vendor);
			out.build(")");
		} else {
			_right.buildSql(out, vendor);
		}
	}

	/**
	 * Tables used only inside a sub-select side are therefore not added to the set.
	 */
	@Override
	public void addReferencedTablesTo(final Set<Table> tables) {
		// a side given as a sub-select has no matchable
		if (_left != null) {
			_left.addReferencedTablesTo(tables);
		}
		if (_right != null) {
			_right.addReferencedTablesTo(tables);
		}
	}
}
