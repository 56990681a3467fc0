/*
 * Lists the supported database vendors, each carrying a wildcard sign and a quote sign.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

public enum DatabaseVendorType {
    /**
     * MySQL.
     */
    MYSQL("%", "\""),
    /**
     * Postgres.
     */
    POSTGRESQL("%", "''"),
    /**
     * Microsoft SQL Server.
     */
    SQLSERVER("%", "\""),
    /**
     * Oracle.
     */
    ORACLE("%", "\""),
    SOQL("%", "\"");


    /**
     * Parameters arrive as wildcard first, then quote. Every vendor uses "%" as its wildcard, and
     * only POSTGRESQL has a different quote sign.
     */
    DatabaseVendorType(String wildcardSign, String quoteSign) {
        _quoteSign = quoteSign;
        _wildcardSign = wildcardSign;
    }

    public String getWildcardSign() {
        return _wildcardSign;
    }

    public String getQuoteSign() {
        return _quoteSign;
    }

    private String _wildcardSign;
    private String _quoteSign;
}
