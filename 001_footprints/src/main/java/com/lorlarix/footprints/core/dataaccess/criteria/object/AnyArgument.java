/*
 * Renders the SQL wildcard "*" as a selectable argument. A shared INSTANCE is provided, and
 * getAlias returns the same symbol for callers that compare against it.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

public class AnyArgument extends Argument {

    public static final AnyArgument INSTANCE = new AnyArgument();
    private static final String ANY = "*";

    public static String getAlias() {
        return ANY;
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        NopUtils.unused(vendor);
        builder.build(ANY);
    }
}
