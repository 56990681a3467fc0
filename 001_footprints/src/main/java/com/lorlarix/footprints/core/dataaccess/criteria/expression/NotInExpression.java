/*
 * Builds a negated membership condition: the matched column or value, then NOT IN, then a
 * parenthesized list of values or a sub-select. Every constructor only prepares its input for the
 * inherited InExpression. Loose arrays, sets and lists are wrapped in an ArgumentValueSet, and a
 * column name is resolved through the given Table. The parent then holds either the value set or
 * the select criteria, and this class only overrides how the SQL is rendered.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.ArgumentValueSet;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Matchable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.dataaccess.criteria.object.ValueSet;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class NotInExpression extends InExpression {

	public NotInExpression(final Matchable matchable, final ValueSet valueSet) {
		super(matchable, valueSet);
	}

	public NotInExpression(final Matchable column, final String... values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Matchable column, final long... values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Matchable column, final double... values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Matchable column, final BigDecimal... values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Matchable column, final DateTime... values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Matchable column, final Set<Long> values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Table table, final String columnName, final ValueSet valueSet) {
		this(table.getColumn(columnName), valueSet);
	}

	public NotInExpression(final Table table, final String columnName, final String[] values) {
		super(table.getColumn(columnName), values);
	}

	public NotInExpression(final Matchable column, final List<String> values) {
		super(column, new ArgumentValueSet(values));
	}

	public NotInExpression(final Table table, final String columnName, final double[] values) {
		super(table.getColumn(columnName), values);
	}

	public NotInExpression(final Matchable column, final DataAccessCriteria selectCriteria) {
		super(column, selectCriteria);

	}

	/**
	 * Chains to the long varargs constructor above, so the array also ends up wrapped in an
	 * ArgumentValueSet.
	 */
	public NotInExpression(final Table table, final String columnName, final long[] values) {
		this(table.getColumn(columnName), values);
	}

	@Override
	public void buildSql(final SqlStringBuilder out, final DatabaseVendorType vendor) {
		getMatchable().buildSql(out, vendor);
		out.build(" NOT IN (");
		// A value set takes precedence, and the sub-select is rendered only when no value set is
		// held, so one of the two must be present. For a column that renders as code, the output
		// is code NOT IN ( then the value set's own SQL and a closing parenthesis.
		if (getValueSet() != null) {
			getValueSet().buildSql(out, vendor);
		} else {
			getSelectCriteria().buildSql(out, vendor);
		}
		out.build(")");
	}
}
