/*
 * Combines select criteria with UNION or UNION ALL and can page or order the combined result. The
 * union methods store the combination as a MultipleSelectExpression in one field. Single-criteria
 * calls nest the previous expression inside the new one, while list calls replace it. buildSql
 * renders that expression, then either the stored Limit or, failing that, a wrapping SELECT with
 * ORDER BY. findSelectCriterias walks the expression to list the individual selects.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.impl;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.MultipleExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.MultipleSelectExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Limit;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Order;
import com.lorlarix.footprints.core.dataaccess.criteria.object.UnionOperator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class DataAccessMultipleSelectCriteriaImpl implements DataAccessMultipleSelectCriteria {

	private MultipleSelectExpression _expression;
	private Limit _limit;
	/**
	 * Every order added through order(Column) is ascending, and orders are rendered only when the
	 * limit path is not taken.
	 */
	private List<Order> _orders = Lists.newArrayList();
	/**
	 * Only affects the ORDER BY wrapper; the limit path does not read it.
	 */
	private boolean _isDistinct;

	/**
	 * @return the limit, could return null
	 */
	@Override
	public Limit getLimit() {
		return _limit;
	}

	@Override
	public DataAccessMultipleSelectCriteria setDistinct(final boolean distinct) {
		_isDistinct = distinct;
		return this;
	}

	@Override
	public List<DataAccessSelectCriteria> findSelectCriterias() {
		final List<DataAccessSelectCriteria> list = new ArrayList<DataAccessSelectCriteria>();
		if (_expression != null) {
			getList(list, _expression.getTerm());
			getList(list, _expression.getExpression());
		}
		return list;
	}

	/**
	 * Walks depth first, term before expression. Objects that are neither a
	 * DataAccessSelectCriteria nor a MultipleExpression, including null, are skipped.
	 */
	private void getList(final List<DataAccessSelectCriteria> list, final Object multipleExpression) {
		if (multipleExpression instanceof DataAccessSelectCriteria) {
			list.add((DataAccessSelectCriteria) multipleExpression);
		} else if (multipleExpression instanceof MultipleExpression) {
			getList(list, ((MultipleExpression<?, ?>) multipleExpression).getTerm());
			getList(list, ((MultipleExpression<?, ?>) multipleExpression).getExpression());
		}
	}

	@Override
	public DataAccessMultipleSelectCriteria union(final SelectCriteria selectCriteria) {
		return union(selectCriteria, true);
	}

	@Override
	public DataAccessMultipleSelectCriteria union(final SelectCriteria selectCriteria, final boolean usingBrackets) {
		// The previous expression becomes part of the new node, so successive calls chain. For
		// example, union(a) then union(b) yields a node holding b, UNION and the node built for a.
		_expression = new MultipleSelectExpression(selectCriteria, UnionOperator.UNION, _expression, usingBrackets);
		return this;
	}

	@Override
	public DataAccessMultipleSelectCriteria union(final List<SelectCriteria> selectCriterias) {
		return union(selectCriterias, true);
	}

	@Override
	public DataAccessMultipleSelectCriteria union(final List<SelectCriteria> selectCriterias, final boolean usingBrackets) {
		// Builds a fresh expression from the list alone, discarding any union built by earlier
		// calls.
		_expression = new MultipleSelectExpression(selectCriterias, UnionOperator.UNION, usingBrackets);
		return this;
	}

	@Override
	public DataAccessMultipleSelectCriteria unionAll(final SelectCriteria selectCriteria, final boolean usingBrackets) {
		// Chains like union but with UNION_ALL, so one chain can mix both operators.
		_expression = new MultipleSelectExpression(selectCriteria, UnionOperator.UNION_ALL, _expression, usingBrackets);
		return this;
	}

	@Override
	public DataAccessMultipleSelectCriteria unionAll(final SelectCriteria selectCriteria) {
		return unionAll(selectCriteria, true);
	}

	@Override
	public DataAccessMultipleSelectCriteria unionAll(final List<SelectCriteria> selectCriterias, final boolean usingBrackets) {
		_expression = new MultipleSelectExpression(selectCriterias, UnionOperator.UNION_ALL, usingBrackets);
		return this;
	}

	@Override
	public DataAccessMultipleSelectCriteria unionAll(final List<SelectCriteria> selectCriterias) {
		return unionAll(selectCriterias, true);
	}

	@Override
	public DataAccessMultipleSelectCriteria order(final Column column) {
		_orders.add(new Order(column, true));
		return this;
	}

	/**
	 *
	 * @param limit
	 *            limits the number of rows returned
	 * @param offset
	 *            skips the first n row of the paginated list
	 * @param page
	 *            skips the first n pages of the paginated list
	 * @param orderColumnAlias
	 */
	@Override
	public DataAccessCriteria limit(final Integer limit, final Integer offset, final Integer page, final String orderColumnAlias) {
		return limit(limit, offset, page, null, orderColumnAlias);
	}

	@Override
	public DataAccessCriteria limit(final Integer limit, final Integer offset, final Integer page, final Condition filterCondition,
			final String orderColumnAlias) {
		// Replaces any earlier limit, whose SQL is emitted only when buildSql receives a non-null
		// vendor.
		_limit = new Limit(limit, offset, page, filterCondition, orderColumnAlias);
		return this;
	}

	@Override
	public String toSql(final DatabaseVendorType vendor) {
		// Uses a fresh builder per call, so toSql can be called repeatedly and each call renders
		// the current state.
		final SqlStringBuilder builder = new SqlStringBuilder();
		buildSql(builder, vendor);
		return builder.toString();
	}

	@Override
	@SuppressWarnings({ "PMD.LocalVariableNamingConventions" })
	public void buildSql(final SqlStringBuilder out, final DatabaseVendorType vendor) {
		if (_expression != null) {
			_expression.buildSql(out, vendor);
		}
		// A limit takes precedence and suppresses the ORDER BY wrapper. With a null vendor the
		// limit is ignored, and the orders, if any, are used instead.
		if (_limit != null && vendor != null) {
			_limit.buildSql(out, vendor);
		} else if (CollectionUtils.isNotEmpty(_orders)) {
			// The prefix is passed to addToBegin and the closing text is appended, wrapping the
			// union as derived table t. The result looks like SELECT DISTINCT * FROM (union) t
			// ORDER BY, followed by the orders.
			final String beginString = "SELECT" + getDistinctString() + " * FROM (";
			out.addToBegin(beginString);
			out.build(") t ORDER BY ");
			buildOrders(out, vendor);
		}
	}

	private void buildOrders(final SqlStringBuilder out, final DatabaseVendorType vendor) {
		for (final Order order : _orders) {
			order.buildSql(out, vendor);
			// A comma follows each order except the one at the last index.
			if (_orders.indexOf(order) != _orders.size() - 1) {
				out.build(", ");
			}
		}
	}

	private String getDistinctString() {
		if (_isDistinct) {
			return " DISTINCT";
		}
		return "";
	}
}
