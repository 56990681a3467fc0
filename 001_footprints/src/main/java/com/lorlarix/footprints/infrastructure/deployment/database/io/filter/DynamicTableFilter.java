/*
 * Accepts a "schema.table" name unless its schema ends with "_system", so "a_system.t" is
 * rejected; names without a dot are always accepted.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.filter;

import org.apache.commons.lang3.StringUtils;

public class DynamicTableFilter implements Filter<String> {

    @Override
    public boolean accept(final String fullTableName) {
        boolean result = true;
        if (StringUtils.contains(fullTableName, ".")) {
            result = !StringUtils.substringBefore(fullTableName, ".").endsWith("_system");
        }
        return result;
    }

}
