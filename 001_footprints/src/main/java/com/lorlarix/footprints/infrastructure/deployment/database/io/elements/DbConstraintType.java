/*
 * Each constant of this enum turns JDBC DatabaseMetaData into DbConstraint objects for one table.
 * FOREIGN_KEY is the only kind. It reads the table's imported keys and groups the rows by key name
 * into DbConstraintForeignKey objects, one per key, in the order they first appear.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.database.JdbcConstants;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Kinds of constraints, each read from JDBC metadata for a table named "table" or "schema.table".
 */
public enum DbConstraintType {

    FOREIGN_KEY {
        @Override
        public List<DbConstraint> fromDatabaseMetadata(String tableName, DatabaseMetaData dbmd) throws SQLException {
            // The map merges the rows of a multi-column key and keeps first-seen order. For
            // example, rows (fk_a, c1→p1) and (fk_a, c2→p2) give one key with fields [c1, c2] and
            // reference fields [p1, p2].
            Map<String, DbConstraintForeignKey> keys = new LinkedHashMap<String, DbConstraintForeignKey>();
            String schema = null;
            String table = tableName;
            if (tableName.contains(".")) {
                schema = StringUtils.substringBefore(tableName, ".");
                table = StringUtils.substringAfter(tableName, ".");
            }
            // A null catalog is not used to narrow the search, and a null schema is not used to
            // narrow it either. A bare table name therefore matches that table in any schema the
            // driver reports.
            ResultSet rs = dbmd.getImportedKeys(null, schema, table);
            try {
                // One row per key column, in column order.
                while (rs.next()) {
                    String name = rs.getString(JdbcConstants.LABEL_FK_NAME);
                    DbConstraintForeignKey key = keys.get(name);
                    if (key == null) {
                        key = new DbConstraintForeignKey(name,
                                rs.getString(JdbcConstants.LABEL_FKTABLE_SCHEM), rs.getString(JdbcConstants.LABEL_FKTABLE_NAME),
                                rs.getString(JdbcConstants.LABEL_PKTABLE_SCHEM), rs.getString(JdbcConstants.LABEL_PKTABLE_NAME));
                        // The rules are taken from the first row of each key only. Later rows add
                        // only their column pair.
                        key.setAttribute(JdbcConstants.LABEL_FK_UPDATE_RULE, rs.getString(JdbcConstants.LABEL_FK_UPDATE_RULE));
                        key.setAttribute(JdbcConstants.LABEL_FK_DELETE_RULE, rs.getString(JdbcConstants.LABEL_FK_DELETE_RULE));
                        keys.put(name, key);
                    }
                    key.getFields().add(rs.getString(JdbcConstants.LABEL_FKCOLUMN_NAME));
                    key.getReferenceFields().add(rs.getString(JdbcConstants.LABEL_PKCOLUMN_NAME));
                }
            } finally {
                // The result set is closed even when reading a row throws.
                rs.close();
            }
            return new ArrayList<DbConstraint>(keys.values());
        }
    };

    public abstract List<DbConstraint> fromDatabaseMetadata(String tableName, DatabaseMetaData dbmd) throws SQLException;
}
