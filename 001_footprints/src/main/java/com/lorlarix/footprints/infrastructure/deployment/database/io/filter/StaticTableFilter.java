/*
 * Mirror of the dynamic table filter for dotted names: it accepts only schemas ending in
 * "_system", and names without a dot are still accepted.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.filter;

import org.apache.commons.lang3.StringUtils;

public class StaticTableFilter implements Filter<String> {

    @Override
    public boolean accept(final String fullTableName) {
        boolean result = true;
        if (StringUtils.contains(fullTableName, ".")) {
            result = StringUtils.substringBefore(fullTableName, ".").endsWith("_system");
        }
        return result;
    }

}
