/*
 * Renders one ORDER BY term: the column's own SQL, followed by DESC only when descending. The
 * ascending default emits no direction keyword and relies on the database's ascending default.
 * Referenced tables come from the column.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

import java.util.Set;

/**
 * Presents column order clause for SQL.
 */
public class Order implements SqlBuilderable {

    private final Column _column;
    private final boolean _ascending;

    /**
     * Returns the column typed as its Projection base.
     */
    public Projection getColumn() {
        return _column;
    }

    public Order(Column column, boolean ascending) {
        _column = column;
        _ascending = ascending;
    }

    public Order(Column column) {
        _column = column;
        _ascending = true;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
       _column.buildSql(builder, vendor);
        if (!_ascending) {
            builder.build(" DESC");
        }
    }

    public void addReferencedTablesTo(Set<Table> tables) {
        _column.addReferencedTablesTo(tables);
    }
}
