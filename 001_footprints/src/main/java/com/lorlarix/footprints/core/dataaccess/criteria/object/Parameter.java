package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Set;

/**
 * Presents parameter objects in prepared statement sql, should be inserted as "?" string in SQL
 */
public class Parameter implements Matchable {
   
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
    	NopUtils.unused(vendor);
        builder.build("?");
    }

    @Override
    public void addReferencedTablesTo(Set<Table> tables) {
    	NopUtils.unused(tables);
    }
}
