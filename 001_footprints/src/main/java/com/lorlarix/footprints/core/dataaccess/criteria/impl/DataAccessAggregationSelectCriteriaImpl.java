/*
 * Builds a SELECT that concatenates one column's values into a single delimited string, using each
 * vendor's own aggregate syntax. The fluent setters only record state: the column, separator,
 * alias, FROM sources, WHERE conditions and ORDER BY entries. Every call adds to lists that are
 * never cleared, so one instance describes one query. buildSql assembles the statement in one
 * pass. It shares helpers for the alias, the ORDER BY clause and the FROM and WHERE clauses, whose
 * placement differs by vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.impl;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessAggregationSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteriaHelper;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.From;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Order;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class DataAccessAggregationSelectCriteriaImpl implements DataAccessAggregationSelectCriteria {

	private final List<From> _from;
	private final List<Condition> _condition;
	private final List<Order> _order;
	private String _separator;
	private String _aggregationAlias;
	private Column _column;

	public DataAccessAggregationSelectCriteriaImpl() {
		_from = new ArrayList<From>();
		_condition = new ArrayList<Condition>();
		_order = new ArrayList<Order>();
		// A semicolon is used unless usingSeparator replaces it. Every vendor branch places the
		// separator between single quotes.
		_separator = ";";
	}

	@Override
	public DataAccessAggregationSelectCriteria usingSeparator(final String separator) {
		_separator = separator;
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria usingColumn(final Column column) {
		_column = column;
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria usingAggregationAlias(final String aggregationColumnAlias) {
		_aggregationAlias = aggregationColumnAlias;
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria from(final Table table) {
		_from.add(new From(table));
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria from(final DataAccessSelectCriteria select, final String alias) {
		_from.add(new From(select, alias));
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria from(final DataAccessMultipleSelectCriteria select, final String alias) {
		_from.add(new From(select, alias));
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria where(final Condition condition) {
		_condition.add(condition);
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria where(final List<Condition> conditions) {
		_condition.addAll(conditions);
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria order(final String columnName, final boolean ascending) {
		_order.add(new Order(new Column(columnName), ascending));
		return this;
	}

	@Override
	public DataAccessAggregationSelectCriteria order(final Column column, final boolean ascending) {
		_order.add(new Order(column, ascending));
		return this;
	}

	@Override
	@SuppressWarnings("PMD.AvoidDuplicateLiterals")
	public String toSql(final DatabaseVendorType vendor) {
		final SqlStringBuilder out = new SqlStringBuilder();
		buildSql(out, vendor);
		return out.toString();
	}

	@Override
	public void buildSql(final SqlStringBuilder builder, final DatabaseVendorType vendor) {
		// Throws NullPointerException with this message when usingColumn was never called, before
		// any SQL is written.
		Validate.notNull(_column, "Column name should be set using method " + "usingColumn");
		// A null vendor selects the PostgreSQL form, yet nested columns, orders, sources and
		// conditions still receive the original, possibly null, vendor.
		final DatabaseVendorType vendorType = vendor == null ? DatabaseVendorType.POSTGRESQL : vendor;
		builder.build("SELECT ");
		switch (vendorType) {
		case POSTGRESQL:
			// For a column rendering as name, separator ; and alias names, this gives SELECT
			// STRING_AGG(name, ';')::CITEXT as names. Any ORDER BY goes inside the call, and FROM
			// and WHERE follow the alias.
			builder.build("STRING_AGG(");
			_column.buildSql(builder, vendor);
			builder.build(',').build(" ").build("'").build(_separator).build("'");
			buildOrderSql(builder, vendor);
			builder.build(")::CITEXT");
			addAggregationAlias(builder);
			buildCommonSql(builder, vendor);
			break;
		case MYSQL:
			// The order clause, when present, goes between the column and SEPARATOR, inside the
			// GROUP_CONCAT parentheses.
			builder.build("GROUP_CONCAT(");
			_column.buildSql(builder, vendor);
			builder.build(" ");
			buildOrderSql(builder, vendor);
			builder.build("SEPARATOR ");
			builder.build("'").build(_separator).build("'");
			builder.build(")");
			addAggregationAlias(builder);
			buildCommonSql(builder, vendor);
			break;
		case ORACLE:
			builder.build("LISTAGG(");
			_column.buildSql(builder, vendor);
			// LISTAGG takes its ordering in a WITHIN GROUP clause after the call, not inside it.
			builder.build(", ").build("'").build(_separator).build("'").build(")").build(" WITHIN GROUP (");
			buildOrderSql(builder, vendor);
			builder.build(")");
			addAggregationAlias(builder);
			buildCommonSql(builder, vendor);
			break;
		case SQLSERVER:
			// concatenates through FOR XML PATH and strips the leading separator with STUFF
			builder.build("STUFF (").build("(").buildln().build("SELECT ");
			// Here FROM and WHERE go inside the inner SELECT, where each row yields the separator
			// followed by the column. The XML result is read back as nvarchar(4000), and the alias
			// comes last, after the STUFF call.
			builder.build("'").build(_separator).build("'").build(" + ");
			_column.buildSql(builder, vendor);
			buildCommonSql(builder, vendor);
			buildOrderSql(builder, vendor);
			builder.build("FOR XML PATH").build("(''), TYPE").build(").value('.', 'nvarchar(4000)')").build(",1,1,")
					.build("'')");
			addAggregationAlias(builder);
			break;
		// Any other vendor value leaves only SELECT in the builder.
		default:
			break;
		}
	}

	private void addAggregationAlias(final SqlStringBuilder builder) {
		if (_aggregationAlias != null) {
			builder.build(" as ").build(_aggregationAlias);
		}
	}

	/**
	 * Starts on a new line and joins the orders with commas; with no orders nothing is written.
	 */
	private void buildOrderSql(final SqlStringBuilder builder, final DatabaseVendorType vendor) {
		if (_order.size() > 0) {
			builder.buildln();
			builder.build("ORDER BY ");
			DataAccessCriteriaHelper.appendList(builder, _order, ",", vendor);
		}
	}

	/**
	 * Joins sources with commas and conditions with AND, each clause on its own line and omitted
	 * when its list is empty.
	 */
	private void buildCommonSql(final SqlStringBuilder builder, final DatabaseVendorType vendor) {
		if (_from.size() > 0) {
			builder.buildln();
			builder.build("FROM ");
			DataAccessCriteriaHelper.appendList(builder, _from, ",", vendor);
		}
		if (_condition.size() > 0) {
			builder.buildln();
			builder.build("WHERE ");
			DataAccessCriteriaHelper.appendList(builder, _condition, " AND ", vendor);
		}
	}
}
