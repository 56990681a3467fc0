package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Matchable;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;

import java.util.Set;

/**
 * Expression for 'IS NOT NULL' tests.
 */
public class IsNotNullExpression implements Condition {

    /** The operand. This field will be used if _select is null. */
    private Matchable _operand;

    /* Select criteria. maintained on constructor.
     * The field is Null by default. So under normal circumstances. surrounding brackets will not be added 
     * */
    private DataAccessCriteria _select;

    /**
     * Construct an IS NOT NULL expression.
     *
     * @param operand The operand to use.
     */
    public IsNotNullExpression(Matchable operand) {
        _operand = operand;
    }

    /**
     * Builds an Not Null expression
     *
     * @param subSelect Sub-select to test for null.
     */
    public IsNotNullExpression(DataAccessCriteria subSelect) {
        _select = subSelect;
    }

    /**
     * Append the IS NOT NULL expression SQL to the builder.
     * <p/>
     * product_id IS NOT NULL
     * (SELECT * FROM table1) IS NOT NULL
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
        builder.build(" IS NOT NULL");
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
