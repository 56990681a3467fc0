/*
 * Describes one foreign key as JDBC metadata reports it: the referencing table, the referenced
 * table, the paired column lists and the rule attributes. disable and enable each run one
 * statement built by the SQL provider chosen for the connection. That provider receives this
 * object and reads its getters, so the columns and attributes must be complete before disable.
 * They must also stay unchanged until enable recreates the key.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A foreign key, disabled by dropping it and enabled by adding it again with the SQL of the
 * connection's provider.
 */
public class DbConstraintForeignKey extends DbConstraint {

    private final String _name;
    private final String _tableSchema;
    private final String _tableName;
    private final String _referenceTableSchema;
    private final String _referenceTable;
    /**
     * This list and _referenceFields are parallel: position i of one is paired with position i of
     * the other. Both are filled in column order and returned by their getters for callers to add
     * to.
     */
    private final List<String> _fields = new ArrayList<String>();
    private final List<String> _referenceFields = new ArrayList<String>();
    /**
     * JDBC importedKeys columns such as UPDATE_RULE and DELETE_RULE, as text.
     */
    private final Map<String, String> _attributes = new HashMap<String, String>();

    /**
     * Either schema may be null. getTableNames then uses the bare table name.
     */
    public DbConstraintForeignKey(String name, String tableSchema, String tableName,
            String referenceTableSchema, String referenceTable) {
        _name = name;
        _tableSchema = tableSchema;
        _tableName = tableName;
        _referenceTableSchema = referenceTableSchema;
        _referenceTable = referenceTable;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getTableSchema() {
        return _tableSchema;
    }

    public String getTableName() {
        return _tableName;
    }

    public String getReferenceTableSchema() {
        return _referenceTableSchema;
    }

    public String getReferenceTable() {
        return _referenceTable;
    }

    public List<String> getFields() {
        return _fields;
    }

    public List<String> getReferenceFields() {
        return _referenceFields;
    }

    public String getAttribute(String name) {
        return _attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        _attributes.put(name, value);
    }

    @Override
    public Collection<String> getTableNames() {
        // The referencing table comes first and the referenced table second. For example, schema
        // "app" and table "orders" give "app.orders", and a null schema gives "orders".
        return Arrays.asList(fullName(_tableSchema, _tableName), fullName(_referenceTableSchema, _referenceTable));
    }

    @Override
    public void disable(Connection connection) throws SQLException {
        // The provider is looked up from the connection on each call, so the SQL follows the
        // database that connection reaches.
        execute(connection, SqlProviderFactory.getSqlProvider(connection).getDisableForeignKeySql(this));
    }

    @Override
    public void enable(Connection connection) throws SQLException {
        execute(connection, SqlProviderFactory.getSqlProvider(connection).getEnableForeignKeySql(this));
    }

    private static void execute(Connection connection, String sql) throws SQLException {
        // The statement is closed whether or not the SQL succeeds, and a failure propagates as
        // SQLException.
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
        }
    }

    private static String fullName(String schema, String table) {
        return schema == null ? table : schema + "." + table;
    }
}
