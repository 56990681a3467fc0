/*
 * Renders all columns of one table as alias.*, using the table's effective alias, so an unaliased
 * table dbo.items gives dbo.items.*.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class WildcardColumn extends Projection {

    public WildcardColumn(Table table) {
        super(table);
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
    	NopUtils.unused(vendor);
        builder.build(getTable().getAlias()).build(".*");
    }
}
