/*
 * Casts an expression to a character type whose name is chosen per vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

public class CastToString extends Cast {

    public CastToString(Matchable argument) {
        super(argument);
    }

    public CastToString(String alias, Matchable argument) {
        super(alias, argument);
    }

    @Override
    public String getType(DatabaseVendorType vendor) {
        // PostgreSQL, a null vendor and unlisted vendors such as SOQL get CITEXT. MySQL and SQL
        // Server get VARCHAR(255), and Oracle gets VARCHAR2(255).
        String defaultType = "CITEXT";

        if (vendor == null) {
            return defaultType;
        }

        switch (vendor) {
            case MYSQL:
                return "VARCHAR(255)";
            case ORACLE:
                return "VARCHAR2(255)";
            case POSTGRESQL:
                return defaultType;
            case SQLSERVER:
                return "VARCHAR(255)";
            default:
                return defaultType;
        }
    }
}
