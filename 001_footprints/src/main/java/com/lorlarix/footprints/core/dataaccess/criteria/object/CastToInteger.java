/*
 * Casts an expression to an integer type whose name is chosen per vendor. For PostgreSQL it first
 * turns an empty string into NULL before the cast.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class CastToInteger extends Cast {

    public CastToInteger(Matchable argument) {
        super(argument);
    }

    public CastToInteger(String alias, Matchable argument) {
        super(alias, argument);
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        Validate.notNull(getArgument(), "Argument should be set for the CAST function.");

        builder.build(SqlFunction.CAST.name()).build("(");

        // NULLIF(x, '') yields NULL when x is an empty string. For column c, PostgreSQL therefore
        // gets "CAST(NULLIF(c,'') AS INT8)".
        if (vendor == DatabaseVendorType.POSTGRESQL) {
            //cast text field to int in postgresql
            builder.build("NULLIF").build("(");
        }

        getArgument().buildSql(builder, vendor);

        if (vendor == DatabaseVendorType.POSTGRESQL) {
            builder.build(",").build("''").build(")");
        }

        builder.build(" AS ").build(getType(vendor)).build(")");
        // As in the base class, a non-empty alias follows with a space on each side.
        if (StringUtils.isNotEmpty(getAlias())) {
            builder.build(" ").build(getAlias()).build(" ");
        }
    }

    @Override
    public String getType(DatabaseVendorType vendor) {
        String defaultType = "INT8";

        // A null vendor, PostgreSQL and any vendor not listed below, such as SOQL, all get INT8.
        // MySQL gets UNSIGNED, Oracle INTEGER and SQL Server INT.
        if (vendor == null) {
            return defaultType;
        }

        switch (vendor) {
            case MYSQL:
                return "UNSIGNED";
            case ORACLE:
                return "INTEGER";
            case POSTGRESQL:
                return defaultType;
            case SQLSERVER:
                return "INT";
            default:
                return defaultType;
        }
    }
}
