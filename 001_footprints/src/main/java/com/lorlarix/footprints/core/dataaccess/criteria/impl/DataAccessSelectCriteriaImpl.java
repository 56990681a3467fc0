/*
 * Assembles a SQL SELECT statement from parts that fluent calls append to mutable lists:
 * selections, FROM entries (tables, joins and subqueries), WHERE conditions, orders, groups,
 * HAVING conditions and an optional Limit. buildSql picks one of two renderers. The SQL Server
 * renderer writes a TOP clause when a limit has no offset. The renderer for other vendors lets the
 * Limit append its own clause after the common body. Both call buildCommonSql, which writes the
 * clauses in a fixed SQL order. Before a bare Column or a Table is added, the exists checks reject
 * it if it is already present.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.impl;

import com.lorlarix.footprints.core.dataaccess.DataAccessServiceErrorCode;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteriaHelper;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Cast;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Concatenation;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.From;
import com.lorlarix.footprints.core.dataaccess.criteria.object.FunctionCall;
import com.lorlarix.footprints.core.dataaccess.criteria.object.JoinType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Limit;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Order;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Projection;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Selectable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.dataaccess.criteria.object.WildcardColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * <ul>
 * Used for selection of multiple tables
 * <li>Supports querying one table or</li>
 * <li>Supports querying one table with a join to another table.</li>
 * <li>Supports sub queries in from.</li>
 * <li>Supports functions.</li>
 * <li>Supports wildcards to select all columns.</li>
 * </ul>
 * <b>Constraints</b>
 * <ul>
 * <li>Using the same table Column twice in selection are not allowed. To work around that you can use Concatenation</li>
 * <li>Using the same table twice in from are not allowed.</li>
 * <li>For SQL Server with a limit and no offset, the limit is rendered as TOP; otherwise the limit builds its own
 * clause.</li>
 * </ul>
 */
public class DataAccessSelectCriteriaImpl implements DataAccessSelectCriteria {

    /**
     * Entries render comma-separated in the order added; join entries come from the join methods
     * and carry their own join type and condition.
     */
    private final List<From> _from = new ArrayList<>();
    private final List<Selectable> _selection = new ArrayList<>();
    /**
     * WHERE conditions, joined with AND when rendered; conditions of subqueries in FROM are kept
     * by those subqueries, not here.
     */
    private final List<Condition> _condition = new ArrayList<>();
    private final List<Order> _order = new ArrayList<>();
    private final List<Column> _group = new ArrayList<>();
    private final List<Condition> _having = new ArrayList<>();
    /**
     * Null means no limit was requested; each limit call replaces the previous Limit, so the last
     * call wins.
     */
    private Limit _limit;
    private boolean _isDistinct;

    public boolean isDistinct() {
        return _isDistinct;
    }

    private void addToSelection(Selectable selectable) {
        _selection.add(selectable);
    }

    /**
     * The fourth Limit argument is always null from this class; start and page pass through
     * unchanged.
     */
    private void setLimit(Integer limit, Integer offset, Integer page, String orderColumnAlias,
        String... selectColumnsAliases) {
        _limit = new Limit(limit, offset, page, null, orderColumnAlias, selectColumnsAliases);
    }

    @Override
    public DataAccessSelectCriteria distinct(boolean distinct) {
        _isDistinct = distinct;
        return this;
    }

    @Override
    public DataAccessSelectCriteria select(Table table, String columnName) {
        // The duplicate check runs before the add, so a rejected column leaves the selection
        // unchanged and a DataAccessServiceException is thrown.
        Column column = table.getColumn(columnName);
        exists(column);
        addToSelection(column);
        return this;
    }

    @Override
    public DataAccessSelectCriteria select(Column column) {
        exists(column);
        addToSelection(column);
        return this;
    }

    /**
     * Cast, Concatenation, FunctionCall and WildcardColumn selections skip the duplicate check,
     * and exists only counts bare Column entries, which is why a Concatenation can select a column
     * that is already selected.
     */
    @Override
    public DataAccessSelectCriteria select(Cast cast) {
        addToSelection(cast);
        return this;
    }

    @Override
    public DataAccessSelectCriteria select(Concatenation concat) {
        addToSelection(concat);
        return this;
    }

    @Override
    public DataAccessSelectCriteria select(FunctionCall function) {
        addToSelection(function);
        return this;
    }

    @Override
    public DataAccessSelectCriteria select(WildcardColumn column) {
        addToSelection(column);
        return this;
    }

    /**
     * The returned view is read-only but live, so it shows later select and removeSelection calls.
     */
    @Override
    public List<Selectable> listSelection() {
        return Collections.unmodifiableList(_selection);
    }

    @Override
    public Selectable removeSelection(int index) {
        // An index outside the list throws IndexOutOfBoundsException from ArrayList; later
        // selections shift down by one.
        return _selection.remove(index);
    }

    @Override
    public DataAccessSelectCriteria from(Table table) {
        // Compares against every table referenced by existing FROM entries, join tables included,
        // so a table can appear only once across from and the join methods.
        exists(table, _from);
        _from.add(new From(table));
        return this;
    }

    @Override
    public DataAccessSelectCriteria from(DataAccessSelectCriteria select, String alias) {
        // Subquery entries get no duplicate check; the alias is what the outer query uses to refer
        // to the subquery's result.
        _from.add(new From(select, alias));
        return this;
    }

    @Override
    public DataAccessSelectCriteria from(DataAccessMultipleSelectCriteria select, String alias) {
        _from.add(new From(select, alias));
        return this;
    }

    /**
     * Validate.notNull throws NullPointerException for a null table, join type or column. The
     * duplicate-table check runs before the From is added, so a rejected table leaves _from
     * unchanged. A non-null operator is the name of a SimpleOperator, such as "GREATEREQUAL"; any
     * other name throws IllegalArgumentException.
     */
    private DataAccessSelectCriteria join(Table table, JoinType joinType, Column leftColumn, String operator,
        Column rightColumn) {
        Validate.notNull(table);
        Validate.notNull(joinType);
        Validate.notNull(leftColumn);
        Validate.notNull(rightColumn);
        exists(table, _from);
        if (operator == null) {
            _from.add(new From(table, joinType, leftColumn, rightColumn));
        } else {
            _from.add(new From(table, joinType, leftColumn, SimpleOperator.valueOf(operator), rightColumn));
        }
        return this;
    }

    /**
     * Same checks as the column-based join, but the From keeps the whole Condition instead of two
     * columns and an operator.
     */
    private DataAccessSelectCriteria join(Table table, JoinType joinType, Condition condition) {
        Validate.notNull(table);
        Validate.notNull(joinType);
        Validate.notNull(condition);
        exists(table, _from);
        _from.add(new From(table, joinType, condition));
        return this;

    }

    @Override
    public DataAccessSelectCriteria innerJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        // JoinType.JOIN is the inner join; every public join overload funnels into one of the two
        // private join methods with its fixed JoinType.
        return join(table, JoinType.JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria innerJoin(Table table, Condition condition) {
        return join(table, JoinType.JOIN, condition);
    }

    @Override
    public DataAccessSelectCriteria innerJoin(Table table, Column leftColumn, Column rightColumn) {
        // Passing a null operator makes join use the From constructor that takes no
        // SimpleOperator.
        return innerJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria leftJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        return join(table, JoinType.LEFT_JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria leftJoin(Table table, Column leftColumn, Column rightColumn) {
        return leftJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria leftJoin(Table table, Condition condition) {
        return join(table, JoinType.LEFT_JOIN, condition);
    }

    @Override
    public DataAccessSelectCriteria rightJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        return join(table, JoinType.RIGHT_JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria rightJoin(Table table, Column leftColumn, Column rightColumn) {
        return rightJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria leftOuterJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        return join(table, JoinType.LEFT_OUTER_JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria leftOuterJoin(Table table, Column leftColumn, Column rightColumn) {
        return leftOuterJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria rightOuterJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        return join(table, JoinType.RIGHT_OUTER_JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria rightOuterJoin(Table table, Column leftColumn, Column rightColumn) {
        return rightOuterJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria crossJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        // Like the other joins, it takes two columns and an optional operator and passes them to
        // join unchanged.
        return join(table, JoinType.CROSS_JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria crossJoin(Table table, Column leftColumn, Column rightColumn) {
        return crossJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria fullOuterJoin(Table table, Column leftColumn, String operator, Column rightColumn) {
        return join(table, JoinType.FULL_OUTER_JOIN, leftColumn, operator, rightColumn);
    }

    @Override
    public DataAccessSelectCriteria fullOuterJoin(Table table, Column leftColumn, Column rightColumn) {
        return fullOuterJoin(table, leftColumn, null, rightColumn);
    }

    @Override
    public List<From> listFroms() {
        return Collections.unmodifiableList(_from);
    }

    @Override
    public DataAccessSelectCriteria where(Condition condition) {
        _condition.add(condition);
        return this;
    }

    @Override
    public DataAccessSelectCriteria where(List<Condition> conditions) {
        _condition.addAll(conditions);
        return this;
    }

    /**
     * Builds a new mutable list: conditions of each subquery in FROM come first, in FROM order,
     * and then this criteria's own WHERE conditions. For example, a subquery with 2 conditions
     * plus 1 own condition yields 3, with the subquery's first. Join conditions and HAVING
     * conditions are not included.
     */
    @Override
    public List<Condition> listConditions() {
        List<Condition> conditions = new ArrayList<>();
        for (From from : _from) {
            if (from.getSelectClause() != null) {
                conditions.addAll(from.getSelectClause().listConditions());
            }
        }
        // addAll copies the elements, so the unmodifiable wrapper does not make the returned list
        // read-only.
        conditions.addAll(Collections.unmodifiableList(_condition));
        return conditions;
    }

    @Override
    public DataAccessCriteria order(Order order) {
        _order.add(order);
        return this;
    }

    @Override
    public DataAccessCriteria order(Table table, String columnname, boolean ascending) {
        // Looks the column up by name on the table and adds it as an Order, so it renders after
        // any orders added earlier.
        return order(new Order(table.getColumn(columnname), ascending));
    }

    @Override
    public List<Order> listOrder() {
        return Collections.unmodifiableList(_order);
    }

    @Override
    public List<Column> listGroups() {
        return Collections.unmodifiableList(_group);
    }

    @Override
    public Column removeGroup(int index) {
        return _group.remove(index);
    }

    @Override
    public DataAccessCriteria limit(Integer limit, Integer start, Integer page, String orderColumnAlias) {
        // start is stored as the Limit's offset; with no select aliases the varargs array is
        // empty.
        setLimit(limit, start, page, orderColumnAlias);
        return this;
    }

    @Override
    public DataAccessCriteria limit(Integer limit, Integer start, Integer page, String orderColumnAlias,
        String... selectColumnsAliases) {
        setLimit(limit, start, page, orderColumnAlias, selectColumnsAliases);
        return this;
    }

    @Override
    public DataAccessCriteria limit(Integer limit) {
        // Offset null and page 1, so on SQL Server this call always takes the TOP path.
        setLimit(limit, null, 1, null);
        return this;
    }

    @Override
    public String toSql(DatabaseVendorType vendor) {
        SqlStringBuilder out = new SqlStringBuilder();
        buildSql(out, vendor);
        return out.toString();
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // The TOP path needs a limit, a null or zero offset and a SQLSERVER vendor; a null vendor
        // or any offset above zero uses the other path. For example, limit(10) on SQL Server
        // renders "SELECT TOP 10 ...", while limit(10, 20, 1, null) renders through
        // Limit.buildSql.
        if (_limit != null && (_limit.getOffset() == null || _limit.getOffset() == 0) && vendor != null
            && vendor.equals(DatabaseVendorType.SQLSERVER)) {
            buildSqlForSqlServer(builder, vendor);
        } else {
            buildSqlForDatabaseVendors(builder, vendor);
        }

    }

    /**
     * Limit.buildSql is never called on this path, so page and the select column aliases have no
     * effect here.
     */
    private void buildSqlForSqlServer(SqlStringBuilder builder, DatabaseVendorType vendor) {
        builder.build("SELECT ");
        if (_isDistinct) {
            builder.build("DISTINCT ");
        }
        // A null or non-positive limit adds no TOP, so the query comes back unlimited.
        if (_limit.getLimit() != null && _limit.getLimit() > 0
            && (_limit.getOffset() == null || _limit.getOffset() <= 0)) {
            builder.build("TOP ").build(_limit.getLimit()).build(" ");
        }
        boolean addedOrder = false;
        if (_limit.getOrderColumnAlias() != null) {
            // The order alias becomes an ascending ORDER BY on a column with no table, appended
            // after any orders already added.
            order(new Order(new Column(_limit.getOrderColumnAlias()), true));
            addedOrder = true;
        }
        try {
            buildCommonSql(builder, vendor);
        } finally {
            if (addedOrder) {
                _order.remove(_order.size() - 1);
            }
        }
    }

    private void buildSqlForDatabaseVendors(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // The statement is built in a separate builder and copied into the caller's builder as one
        // string once it is complete.
        SqlStringBuilder innerBuilder = new SqlStringBuilder();
        innerBuilder.build("SELECT ");
        if (_isDistinct) {
            innerBuilder.build("DISTINCT ");
        }
        buildCommonSql(innerBuilder, vendor);
        if (_limit != null) {
            // The Limit's clause comes after ORDER BY, and Limit.buildSql receives the vendor so
            // its clause can depend on it.
            _limit.buildSql(innerBuilder, vendor);
        }
        builder.build(innerBuilder.toString());
    }

    /**
     * Clauses are written in the order SELECT list, FROM, WHERE, GROUP BY, HAVING, ORDER BY, and
     * empty lists are skipped. An empty selection leaves "SELECT " directly followed by the FROM
     * line.
     */
    private void buildCommonSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        DataAccessCriteriaHelper.appendList(builder, _selection, ",", vendor);
        if (_from.size() > 0) {
            builder.build("\n");
            builder.build("FROM ");
            DataAccessCriteriaHelper.appendList(builder, _from, ",", vendor);
        }
        if (_condition.size() > 0) {
            builder.build("\nWHERE\n");
            DataAccessCriteriaHelper.appendList(builder, _condition, "AND", vendor);
        }
        // A newline is always written here, even when the query has no WHERE clause; GROUP BY,
        // HAVING and ORDER BY are written with no separator added between them.
        builder.build("\n");
        if (_group.size() > 0) {
            builder.build("GROUP BY ");
            DataAccessCriteriaHelper.appendList(builder, _group, ",", vendor);
        }
        if (_having.size() > 0) {
            builder.build("HAVING ");
            DataAccessCriteriaHelper.appendList(builder, _having, "AND", vendor);
        }
        if (_order.size() > 0) {
            builder.build("ORDER BY ");
            DataAccessCriteriaHelper.appendList(builder, _order, ",", vendor);
        }
    }

    /**
     * Gathers every table referenced by each projection into a set, so a match on any existing
     * FROM or join entry rejects the table. The error carries the table's name and alias.
     */
    private void exists(Table table, List<? extends Projection> projections) {
        Set<Table> tables = findAllUsedTablesForProjection(projections);
        if (tables.contains(table)) {
            throw new DataAccessServiceException(DataAccessServiceErrorCode.TABLE_EXISTS_IN_FROM_CLAUSE,
                new Object[]{table.getName(), table.getAlias()});
        }
    }

    /**
     * Only bare Column selections are compared. The error carries the column name and its table
     * name, which is null when the column has no table.
     */
    private void exists(Column column) {
        Set<Column> columns = findAllUsedColumnsForSelection();
        if (columns.contains(column)) {
            String tableName = null;
            if (column.getTable() != null) {
                tableName = column.getTable().getName();
            }
            throw new DataAccessServiceException(DataAccessServiceErrorCode.COLUMN_EXISTS_IN_SELECTION_CLAUSE,
                new Object[]{column.getName(), tableName});
        }
    }

    private Set<Table> findAllUsedTablesForProjection(List<? extends Projection> projections) {
        // LinkedHashSet keeps first-seen order and drops repeats; contains then depends on Table's
        // equality.
        Set<Table> tables = new LinkedHashSet<>();
        for (Projection projection : projections) {
            projection.addReferencedTablesTo(tables);
        }
        return tables;
    }

    private Set<Column> findAllUsedColumnsForSelection() {
        Set<Column> columns = new LinkedHashSet<>();
        for (Selectable selection : _selection) {
            if (selection instanceof Column) {
                columns.add((Column) selection);
            }
        }
        return columns;
    }

    @Override
    public DataAccessCriteria groupBy(Column column) {
        // No duplicate check is made for group columns, so the same column can be grouped twice.
        _group.add(column);
        return this;
    }

    @Override
    public DataAccessCriteria having(Condition havingCondition) {
        // HAVING conditions are joined with AND and rendered only after GROUP BY.
        _having.add(havingCondition);
        return this;
    }

}
