/*
 * Casts an expression to a date-time type whose name is chosen per vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

public class CastToTimestamp extends Cast {

    public CastToTimestamp(Matchable argument) {
        super(argument);
    }

    public CastToTimestamp(String alias, Matchable argument) {
        super(alias, argument);
    }

    @Override
    public String getType(DatabaseVendorType vendor) {
        // Oracle, PostgreSQL, a null vendor and any unlisted vendor get timestamp, while MySQL and
        // SQL Server get datetime.
        String defaultType = "timestamp";

        if (vendor == null) {
            return defaultType;
        }

        switch (vendor) {
            case MYSQL:
                return "datetime";
            case ORACLE:
                return "timestamp";
            case POSTGRESQL:
                return defaultType;
            case SQLSERVER:
                return "datetime";
            default:
                return defaultType;
        }
    }
}
