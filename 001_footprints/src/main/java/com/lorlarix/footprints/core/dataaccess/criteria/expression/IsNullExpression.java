package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Matchable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Set;

/**
 * Expression for 'IS NULL' tests.
 */
public class IsNullExpression implements Condition {

    /** The operand. This field will be used if _select is null. */
    private Matchable _operand;

    /* Select criteria. maintained on constructor.
     * The field is Null by default. So under normal circumstances. surrounding brackets will not be added 
     * */
    private DataAccessCriteria _select;

    /**
     * Construct an IS NULL expression.
     *
     * @param operand The operand to use.
     */
    public IsNullExpression(Matchable operand) {
        _operand = operand;
    }

    /**
     * Construct an IS NULL expression.
     *
     * @param subSelect subselect to test for being null
     */
    public IsNullExpression(DataAccessCriteria subSelect) {
        _select = subSelect;
    }

    /**
     * Append the IS NULL expression SQL to the builder.
     * <p/>
     * Ex: product_id IS NULL
     * Ex: (SELECT * FROM table1) IS NULL
     *
     * @param builder The builder.
     * @param vendor  The database vendor type; may be null.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        if (_select != null) {
            builder.build("(");
            _select.buildSql(builder, vendor);
            builder.build(")");
        } else {
            _operand.buildSql(builder, vendor);
        }
        builder.build(" IS NULL");
    }

    /**
     * Insert the table referenced by this expression into the set.
     *
     * @param tables The set into which to insert referenced tables.
     */
    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        if (_operand != null) {
            _operand.addReferencedTablesTo(tables);
        }
    }
}
