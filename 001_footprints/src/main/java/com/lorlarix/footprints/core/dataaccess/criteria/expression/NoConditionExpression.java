package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

/**
 * Expression class that builds no SQL.
 */
public class NoConditionExpression implements Condition {

    /**
     * Construct a null expression builder.
     */
    public NoConditionExpression() {
    }

    /**
     * Append the condition SQL to the builder; writes a single space character.
     *
     * @param builder The builder.
     * @param vendor  The database vendor type; may be null.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        NopUtils.unused(vendor);
        // We do not build SQL.
        builder.build(' ');
    }

    /**
     * Insert the table referenced by this expression - none - into the set.
     *
     * @param tables The set into which to insert referenced tables.
     */
    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
        NopUtils.unused(tables);
    }
}
