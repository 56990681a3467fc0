/*
 * Reads the tables of a live database over JDBC. Names come from the SQL provider's table list
 * query, and startTableReading builds the metadata from the connection and opens a select over the
 * table. getRecord moves the result set forward one row per call, and stopTableReading closes the
 * statement. The current table's statement, result set and metadata are fields, so one table is
 * read at a time.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the tables of the connected database, named as the provider's table list gives them
 * ("schema.table", or "table" on MySQL).
 */
public class DatabaseDataReader implements DataReader {

    private final Connection _connection;
    private final DataReaderConfig _config;
    private final SqlProvider _sqlProvider;
    private TableMetaData _tableMetaData;
    private Statement _statement;
    private ResultSet _resultSet;

    public DatabaseDataReader(final Connection connection, final DataReaderConfig config) throws SQLException {
        _connection = connection;
        _config = config;
        // The provider is chosen once for this connection and reused for the list, select and
        // metadata queries.
        _sqlProvider = SqlProviderFactory.getSqlProvider(connection);
    }

    @Override
    public List<String> getTableNames() throws DeploymentException {
        List<String> result = new ArrayList<String>();
        // Both the statement and the result set are closed when the loop ends or fails.
        try (Statement stmt = _connection.createStatement();
             ResultSet rs = stmt.executeQuery(_sqlProvider.getTableListSQLQuery())) {
            while (rs.next()) {
                String tableName = rs.getString(1);
                // A null filter takes every table name that the provider's query returns.
                if (_config.getTableNameFilter() == null || _config.getTableNameFilter().accept(tableName)) {
                    result.add(tableName);
                }
            }
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public TableMetaData startTableReading(final String tableName) throws DeploymentException {
        try {
            String schema = null;
            String table = tableName;
            // The name is split at its first dot into schema and table. A name without a dot gets
            // a null schema.
            if (tableName.contains(".")) {
                schema = StringUtils.substringBefore(tableName, ".");
                table = StringUtils.substringAfter(tableName, ".");
            }
            _tableMetaData = new TableMetaData(schema, table, _connection);
            _statement = _connection.createStatement();
            // The result set stays open across getRecord calls until stopTableReading closes the
            // statement.
            _resultSet = _statement.executeQuery(_sqlProvider.getSqlSelectString(_tableMetaData));
            return _tableMetaData;
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public DbRecord getRecord() throws DeploymentException {
        try {
            // A false from next() ends the table with null, as DataReader requires.
            // startTableReading must have run first, or the result set is null.
            if (!_resultSet.next()) {
                return null;
            }
            return new DbRecord(_tableMetaData, _resultSet);
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void stopTableReading() throws DeploymentException {
        try {
            if (_statement != null) {
                // Closing the statement closes its result set.
                _statement.close();
                // Clearing the field lets a second stopTableReading call do nothing.
                _statement = null;
            }
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }
}
