/*
 * Doubles every single quote so text can sit inside a single-quoted SQL literal; for example, it's
 * becomes it''s.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.lang3.StringUtils;

public final class SqlUtils {

    protected SqlUtils() {
        
    }
    
    public static String escapeSql(String sqlStatement) {
        
        // Null, empty and whitespace-only input all yield "" rather than null.
        if (StringUtils.isBlank(sqlStatement)) {
            return "";
        }

        return sqlStatement.replace("'"
                           ,"''");

    }

}
