/*
 * Describes one entry of a FROM clause: a plain table, a JOIN with its ON clause, or a
 * parenthesized subselect or union of selects with a required alias. The constructors decide which
 * fields are set. buildSql checks the join type first, then the table, then the single select,
 * then the union select, and renders only the first branch whose field is non-null.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.DataAccessServiceErrorCode;
import com.lorlarix.footprints.core.dataaccess.DataAccessServiceException;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class From extends Projection {

    private final Table _table;
    private final JoinType _joinType;
    /**
     * The select and the union select are set only by their own constructors, and each of those
     * leaves the table and join type null.
     */
    private DataAccessSelectCriteria _select;
    private DataAccessMultipleSelectCriteria _unionSelect;
    private String _selectAlias;
    private Matchable _leftColumn;
    private Matchable _rightColumn;
    private SimpleOperator _operator;
    private Condition _condition;

    public DataAccessSelectCriteria getSelectClause() {
        return _select;
    }

    public DataAccessMultipleSelectCriteria getUnionClause() {
        return _unionSelect;
    }

    @Override
    public Table getTable() {
        return _table;
    }

    public JoinType getJoinType() {
        return _joinType;
    }

    public Matchable getLeftColumn() {
        return _leftColumn;
    }

    public Matchable getRightColumn() {
        return _rightColumn;
    }

    public SimpleOperator getOperator() {
        return _operator;
    }

    public String getSelectAlias() {
        return _selectAlias;
    }

    public void setSelectAlias(String selectAlias) {
        _selectAlias = selectAlias;
    }

    public From(Table table, JoinType joinType, Column leftColumn, SimpleOperator operator, Column rightColumn) {
        super(table);
        _table = table;
        _joinType = joinType;
        _operator = operator;
        _rightColumn = rightColumn;
        _leftColumn = leftColumn;

        // A null operator becomes EQUALS, so a join built from two columns compares them with
        // equality unless another operator is given.
        if (_operator == null) {
            _operator = SimpleOperator.EQUALS;
        }
    }

    /**
     * Leaves both columns and the operator null, so buildSql writes this condition after ON
     * instead.
     */
    public From(Table table, JoinType joinType, Condition condition) {
        super(table);
        _table = table;
        _joinType = joinType;
        _condition = condition;
    }

    /**
     * With no join type, buildSql renders the table on its own.
     */
    public From(Table table) {
        this(table, null, null, null, null);
    }

    public From(DataAccessSelectCriteria select, String alias) {
        this(null, null, null, null, null);
        _select = select;

        // The alias is checked after the select has been stored. A blank or null alias throws
        // DataAccessServiceException with INVALID_ARGUMENT, because the parenthesized select is
        // written followed by this alias.
        if (StringUtils.isBlank(alias)) {
            throw new DataAccessServiceException(
                  DataAccessServiceErrorCode.INVALID_ARGUMENT,
                  new Object[]{"selectAlias = null"});
        }
        setSelectAlias(alias);
    }

    public From(DataAccessMultipleSelectCriteria select, String alias) {
        this(null, null, null, null, null);
        _unionSelect = select;

        if (StringUtils.isBlank(alias)) {
            throw new DataAccessServiceException(
                  DataAccessServiceErrorCode.INVALID_ARGUMENT,
                  new Object[]{"selectAlias = null"});
        }
        setSelectAlias(alias);
    }

    public From(Table table, JoinType joinType, Column leftColumn, Column rightColumn) {
        this(table, joinType, leftColumn, null, rightColumn);
        // These checks run only after the fields are assigned, because the this(...) call must
        // come first. Validate.notNull throws NullPointerException for any null argument.
        Validate.notNull(joinType);
        Validate.notNull(leftColumn);
        Validate.notNull(rightColumn);
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // A join writes its keyword from JoinType, then the table, then ON. After ON comes either
        // left operator right, such as "a.id = u.id", or the stored condition.
        if (_joinType != null) {
            builder.build(_joinType.getJoinType()).build(' ');
            _table.buildSql(builder, vendor);
            builder.build(' ').build("ON").build(' ');
            if (_leftColumn != null) {
                _leftColumn.buildSql(builder, vendor);
                builder.build(' ').build(_operator.getOperator(vendor)).build(' ');
                _rightColumn.buildSql(builder, vendor);
            } else if (_condition != null) {
                _condition.buildSql(builder, vendor);
            }

        } else if (_table != null) {
            _table.buildSql(builder, vendor);
        } else if (_select != null) {
            // Renders as "(", the select, then ") " followed by the alias, for example "(...) s".
            builder.build("(");
            _select.buildSql(builder, vendor);
            builder.build(") ").build(getSelectAlias());
        } else if (_unionSelect != null) {
            builder.build("(");
            _unionSelect.buildSql(builder, vendor);
            builder.build(") ").build(getSelectAlias());
        }
    }
}
