package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

/**
 * Special-case expression to represent NOT EXISTS expressions. Used, for example, when a sub-query needs to be added
 * to the where conditions, thus creating NOT EXISTS ( query ).
 */
public class NotExistsExpression implements Condition {
    /** All this expression does is hold onto the select criteria given to it in the constructor. */
    private final DataAccessCriteria _selectCriteria;

    /**
     * Construct a NOT EXISTS expression using the supplied select statement.
     *
     * @param select The sub-select.
     */
    public NotExistsExpression(DataAccessCriteria select) {
        _selectCriteria = select;
    }

    /**
     * Appends NOT EXISTS ( <sub-select> ) to the builder.
     *
     * @param builder The statement builder.
     * @param vendor  The database vendor type; may be null.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        if (_selectCriteria != null) {
            builder.build(" NOT EXISTS (");
            _selectCriteria.buildSql(builder, vendor);
            builder.build(")");
        }
    }

    /**
     * Insert the table referenced by this expression. Not supported as such on this expression.
     *
     * @param tables The set into which to insert referenced tables.
     */
    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        NopUtils.unused(tables);
    }
}
