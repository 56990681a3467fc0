/*
 * Casts an expression to a large text type whose name is chosen per vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

public class CastToText extends Cast {

    public CastToText(Matchable argument) {
        super(argument);
    }

    public CastToText(String alias, Matchable argument) {
        super(alias, argument);
    }

    @Override
    public String getType(DatabaseVendorType vendor) {
        // PostgreSQL, a null vendor and unlisted vendors get CITEXT. MySQL gets longtext, Oracle
        // clob and SQL Server VARCHAR(max), unlike the length-255 types that CastToString uses.
        String defaultType = "CITEXT";

        if (vendor == null) {
            return defaultType;
        }

        switch (vendor) {
            case MYSQL:
                return "longtext";
            case ORACLE:
                return "clob";
            case POSTGRESQL:
                return defaultType;
            case SQLSERVER:
                return "VARCHAR(max)";
            default:
                return defaultType;
        }
    }
}
