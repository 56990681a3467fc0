/*
 * Accumulates search terms joined by search operators into a chain of MultipleStringExpression
 * nodes and renders that chain as SQL. Each add call builds a new node from the added term, the
 * operator and the previous chain, and stores it as the new head. The chain therefore grows by one
 * node per call. findStringExpressions walks the chain and returns its plain, wildcard and quoted
 * string leaves.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.QuotedString;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.WildcardString;

import java.util.ArrayList;
import java.util.List;

public class StringExpression implements SqlBuilderable {

	/**
	 * Null until the first add, in which case buildSql writes nothing and findStringExpressions
	 * returns an empty list.
	 */
	private MultipleStringExpression _expression;

	/**
	 * Find all the string expressions.
	 *
	 * @return Return all the string expressions.
	 */
	public List<Object> findStringExpressions() {
		final List<Object> list = new ArrayList<Object>();
		if (_expression != null) {
			getList(list, _expression.getTerm());
			getList(list, _expression.getExpression());
		}
		return list;
	}

	public MultipleStringExpression getExpression() {
		return _expression;
	}

	/**
	 * Recurses depth first, term before expression, into nested StringExpression wrappers and
	 * MultipleStringExpression nodes. Null and any other type are dropped, and a wrapper with no
	 * chain contributes nothing.
	 */
	private void getList(final List<Object> lst, final Object multipleExpression) {
		if (multipleExpression instanceof String || multipleExpression instanceof WildcardString || multipleExpression instanceof QuotedString) {
			lst.add(multipleExpression);
		} else if (multipleExpression instanceof StringExpression) {
			if (((StringExpression) multipleExpression).getExpression() != null) {
				getList(lst, ((StringExpression) multipleExpression).getExpression());
			}
		} else if (multipleExpression instanceof MultipleStringExpression) {
			getList(lst, ((MultipleExpression) multipleExpression).getTerm());
			getList(lst, ((MultipleStringExpression) multipleExpression).getExpression());
		}
	}

	public StringExpression add(final SearchOperator operator, final Object string, final boolean usingBrackets) {
		// A non-empty StringExpression argument is unwrapped, so its chain is nested directly as
		// the term. A null or empty one is stored as the term itself.
		if (string != null && string instanceof StringExpression && ((StringExpression) string).getExpression() != null) {
			_expression = new MultipleStringExpression(((StringExpression) string).getExpression(), operator, _expression, usingBrackets);
		} else {
			_expression = new MultipleStringExpression(string, operator, _expression, usingBrackets);
		}
		return this;
	}

	public StringExpression add(final SearchOperator operator, final Object string) {
		if (string != null && string instanceof StringExpression && ((StringExpression) string).getExpression() != null) {
			// Brackets default to true. The unwrapping here hands on a MultipleStringExpression,
			// which the three-argument add stores unchanged.
			return add(operator, ((StringExpression) string).getExpression(), true);
		}
		return add(operator, string, true);
	}

	/**
	 * Behaves like the three-argument form with OR as the operator.
	 */
	public StringExpression add(final Object string, final boolean usingBrackets) {
		if (string != null && string instanceof StringExpression && ((StringExpression) string).getExpression() != null) {
			_expression = new MultipleStringExpression(((StringExpression) string).getExpression(), SearchOperator.OR, _expression, usingBrackets);
		} else {
			_expression = new MultipleStringExpression(string, SearchOperator.OR, _expression, usingBrackets);
		}
		return this;
	}

	/**
	 * Default Operator is OR
	 */
	public StringExpression add(final Object string) {
		if (string != null && string instanceof StringExpression && ((StringExpression) string).getExpression() != null) {
			return add(((StringExpression) string).getExpression(), true);
		}
		return add(string, true);
	}

	@Override
	public void buildSql(final SqlStringBuilder out, final DatabaseVendorType vendor) {
		if (_expression != null) {
			_expression.buildSql(out, vendor);
		}
	}
}
