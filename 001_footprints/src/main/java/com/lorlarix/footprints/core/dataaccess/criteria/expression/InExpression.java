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

/**
 * SQL Expression for In Queries.
 */
public class InExpression implements Condition {
    /** The matchable left operand for the 'IN' expression. */
    private final Matchable _matchable;
    /** Populated when the criteria needs to create an IN expression with the contents of a simple value set. Only one of _valueSet and _selectCriteria can actually be set. */
    private ValueSet _valueSet;
    /** Populated when the criteria needs to create an IN expression with the contents of a nested select. Only one of _valueSet and _selectCriteria can actually be set. */
    private DataAccessCriteria _selectCriteria;

    /**
     * Accessor
     *
     * @return Matchable
     */
    protected Matchable getMatchable() {
        return _matchable;
    }

    /**
     * Getter for valueSet
     *
     * @return ValueSet
     */
    protected ValueSet getValueSet() {
        return _valueSet;
    }

    /**
     * Getter for selectCriteria
     *
     * @return DataAccessCriteria
     */
    protected DataAccessCriteria getSelectCriteria() {
        return _selectCriteria;
    }

    /**
     * Construct an in-expression, using a specified, possibly constant, value set.
     *
     * @param matchable The matchable to use.
     * @param valueSet  The value set.
     */
    public InExpression(final Matchable matchable,
                        final ValueSet valueSet) {
        _matchable = matchable;
        _valueSet = valueSet;
    }

    /**
     * Construct an in-expression, using a specified set of string values.
     *
     * @param column    The column to use.
     * @param values The values (as strings).
     */
    public InExpression(final Matchable column,
                        final String... values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified set of string values.
     *
     * @param column    The column to use.
     * @param values The values (as strings contained in a list).
     */
    public InExpression(final Matchable column,
                        final List<String> values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param column    The column to use.
     * @param values The values (as longs).
     */
    public InExpression(final Matchable column,
                        final long... values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param column The column to use.
     * @param values The values (as a set of longs).
     */
    public InExpression(final Matchable column,
                        final Set<Long> values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param column The column to use.
     * @param values The values (as doubles).
     */
    public InExpression(final Matchable column,
                        final double... values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param column    The column to use.
     * @param values The values (as BigDecimals).
     */
    public InExpression(final Matchable column,
                        final BigDecimal... values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param column The column to use.
     * @param values The values as DateTime's.
     */
    public InExpression(final Matchable column,
                        final DateTime... values) {
        _matchable = column;
        _valueSet = new ArgumentValueSet(values);
    }

    /**
     * Construct an in-expression, using a specified, possibly constant, value set.
     *
     * @param table      The table to use.
     * @param columnName The name of the column to use.
     * @param valueSet   The value set to use.
     */
    public InExpression(final Table table,
                        final String columnName,
                        final ValueSet valueSet) {
        this(table.getColumn(columnName), valueSet);
    }

    /**
     * Construct an in-expression, using a specified set of string values.
     *
     * @param table      The table to use.
     * @param columnName The name of the column to use.
     * @param values The values (as strings).
     */
    public InExpression(final Table table,
                        final String columnName,
                        final String[] values) {
        this(table.getColumn(columnName), values);
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param table      The table to use.
     * @param columnName The name of the column to use.
     * @param values The values (as doubles)
     */
    public InExpression(final Table table,
                        final String columnName,
                        final double[] values) {
        this(table.getColumn(columnName), values);
    }

    /**
     * Construct an in-expression, using a specified select-statement to provide the value set.
     *
     * @param column         The column to use.
     * @param selectCriteria The select statement criteria to use.
     */
    public InExpression(final Matchable column,
                        final DataAccessCriteria selectCriteria) {
        _matchable = column;
        _selectCriteria = selectCriteria;
    }

    /**
     * Construct an in-expression, using a specified set of values.
     *
     * @param table      The table to use.
     * @param columnName The name of the column to use.
     * @param values The values (as longs).
     */
    public InExpression(final Table table,
                        final String columnName,
                        final long[] values) {
        this(table.getColumn(columnName), values);
    }

    /**
     * Append the IN expression SQL to the builder.
     *
     * @param builder The builder.
     * @param vendor  The database vendor type; may be null.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        _matchable.buildSql(builder, vendor);
        builder.build(" IN (");
        // add the list of values, or the sub-select, as needed.
        if (_valueSet != null) {
            _valueSet.buildSql(builder, vendor);
        } else {
            _selectCriteria.buildSql(builder, vendor);
        }
        builder.build(")");
    }

    /**
     * Insert the table referenced by this expression into the set.
     *
     * @param tables The set into which to insert referenced tables.
     */
    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        _matchable.addReferencedTablesTo(tables);
    }
}
