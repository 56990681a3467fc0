/*
 * Rejects a table name whose schema ends with any JdbcConstants special schema, or whose table
 * part is one of the special tables; every other name is accepted.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.filter;

import com.lorlarix.footprints.infrastructure.deployment.database.JdbcConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Special cases are those where the data requires a special handling.
 */
public class SpecialCaseFilter implements Filter<String> {

    @Override
    public boolean accept(final String fullTableName) {
        boolean result = true;
        String table = fullTableName;
        String schema = null;
        // Only the first dot splits the name; without a dot the whole name is the table and the
        // schema check is skipped.
        if (StringUtils.contains(fullTableName, ".")) {
            table = StringUtils.substringAfter(fullTableName, ".");
            schema = StringUtils.substringBefore(fullTableName, ".");
        }

        // special schema case
        if (schema != null) {
            for (String specialSchema : JdbcConstants.SPECIAL_HANDLED_SCHEMAS) {
                if (StringUtils.endsWith(schema, specialSchema)) {
                    result = false;
                    break;
                }
            }
        }

        // Applied in every case; it can only turn the result false.
        result &= !JdbcConstants.SPECIAL_HANDLED_TABLES.contains(table);
        return result;
    }

}
