/*
 * Shared JDBC metadata constants: table-type filters, result-set column positions and labels for
 * table, primary-key and foreign-key lookups, schema and table names singled out for special
 * handling, and sets of java.sql.Types codes grouped as integer, long, decimal, string, date,
 * boolean, timestamp, blob and binary.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.google.common.collect.Lists;

import java.sql.Types;
import java.util.Collections;
import java.util.List;

public final class JdbcConstants
{

    public static final String NULL_AS_STRING = "{NULL}";

    public static final String[] LOOKUP_TABLE_TYPES = {"TABLE"};

    /**
     * In a DatabaseMetaData.getTables result, column 1 is TABLE_CAT and column 2 is TABLE_SCHEM.
     */
    public static final int RS_COLUMN_TABLE_SCHEMA = 2;

    public static final String RS_COLUMN_NAME_TABLE_SCHEMA = "TABLE_SCHEM";

    /**
     * Derived as 1 + 2 = 3, the TABLE_NAME position that comes right after the schema column.
     */
    public static final int RS_COLUMN_TABLE_NAME = 1 + RS_COLUMN_TABLE_SCHEMA;

    /**
     * Wrapped as unmodifiable, so any attempt to add or remove names throws
     * UnsupportedOperationException rather than changing the shared list.
     */
    public static final List<String> SPECIAL_HANDLED_SCHEMAS = Collections.unmodifiableList(Lists.newArrayList("jackrabbit", "content_repository"));

    public static final List<String> SPECIAL_HANDLED_TABLES = Collections.unmodifiableList(Lists.newArrayList("cfg_file_repository", "tmp_cfg_setting_val", "dyn_table_script_history"));

    /**
     * Declaration order matches the JDBC importedKey rule codes, Cascade 0 through SetDefault 4,
     * so reordering the constants would change every mapping.
     */
    public static enum FkRule
    {
        CASCADE, RESTRICT, SET_NULL, NO_ACTION, SET_DEFAULT;

        /**
         * Looks up by ordinal, so a rule code of 2 gives SET_NULL. A code outside 0..4 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static FkRule byIndex(int i)
        {
            return FkRule.values()[i];
        }
    }

    public static final String LABEL_PKCOLUMN_NAME = "PKCOLUMN_NAME";
    public static final String LABEL_FKCOLUMN_NAME = "FKCOLUMN_NAME";
    public static final String LABEL_PKTABLE_NAME = "PKTABLE_NAME";
    public static final String LABEL_PKTABLE_SCHEM = "PKTABLE_SCHEM";
    public static final String LABEL_FKTABLE_NAME = "FKTABLE_NAME";
    public static final String LABEL_FKTABLE_SCHEM = "FKTABLE_SCHEM";
    public static final String LABEL_FK_NAME = "FK_NAME";
    public static final String LABEL_PK_NAME = "PK_NAME";

    /**
     * These foreign-key result columns hold the numeric rule codes that FkRule.byIndex can turn
     * into constants.
     */
    public static final String LABEL_FK_UPDATE_RULE = "UPDATE_RULE";
    public static final String LABEL_FK_DELETE_RULE = "DELETE_RULE";

    public static final int[] DBFIELDS_INTEGER = new int[]{Types.INTEGER, Types.SMALLINT};
    public static final int[] DBFIELDS_LONG = new int[]{Types.BIGINT};
    public static final int[] DBFIELDS_BIGDECIMAL = new int[]{Types.NUMERIC, Types.DECIMAL};
    /**
     * Types.OTHER is placed in the string group, so columns with driver-specific types are grouped
     * with text columns.
     */
    public static final int[] DBFIELDS_STRING = new int[]{Types.LONGVARCHAR, Types.CHAR, Types.VARCHAR, Types.CLOB, Types.OTHER};
    public static final int[] DBFIELDS_DATE = new int[]{Types.DATE};
    public static final int[] DBFIELDS_BOOLEAN = new int[]{Types.BIT, Types.BOOLEAN};
    public static final int[] DBFIELDS_TIMESTAMP = new int[]{Types.TIMESTAMP};
    public static final int[] DBFIELDS_BLOB = new int[]{Types.BLOB};
    public static final int[] DBFIELDS_BINARY = new int[]{Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY};

    private JdbcConstants()
    {
        // helper class hidden constructor
    }
}
