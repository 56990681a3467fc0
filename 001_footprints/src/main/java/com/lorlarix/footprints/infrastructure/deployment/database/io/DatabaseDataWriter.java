/*
 * Loads records into database tables through JDBC. prepareWriting disables constraints through a
 * DbConstraintManager, and startTableWriting picks the table's transformer, deletes every row of
 * the target table and prepares an insert. writeRecord queues records and sends the queue in
 * batches. stopTableWriting sends the remainder and closes the statement, and finalizeWriting
 * restores the constraints. The transformer, statement and batch count belong to the current
 * table, so tables are written one at a time.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.database.io.transformer.DataWriterTableTransformer;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Replaces the rows of the connected database's tables with the records written. Foreign keys are
 * disabled from prepareWriting to finalizeWriting, and inserts are sent in batches. With a
 * transformer locator in the config, each table's metadata and records pass through its
 * transformer first.
 */
public class DatabaseDataWriter implements DataWriter {

    /**
     * Records per executeBatch. For example, 1200 records go out as 500 and 500 from writeRecord
     * and the last 200 from stopTableWriting.
     */
    private static final int BATCH_SIZE = 500;

    private final Connection _connection;
    private final DataWriterConfig _config;
    /**
     * Null until prepareWriting runs. finalizeWriting then skips enabling constraints that were
     * never disabled.
     */
    private DbConstraintManager _constraintManager;
    private DataWriterTableTransformer _transformer;
    private PreparedStatement _insertStatement;
    private int _batchCount;

    public DatabaseDataWriter(final Connection connection) {
        this(connection, null);
    }

    public DatabaseDataWriter(final Connection connection, final DataWriterConfig config) {
        _connection = connection;
        _config = config;
    }

    @Override
    public void prepareWriting() throws DeploymentException {
        try {
            _constraintManager = new DbConstraintManager(_connection);
            _constraintManager.disableAll(_connection);
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void startTableWriting(final TableMetaData tableMetaData) throws DeploymentException {
        try {
            TableMetaData target = tableMetaData;
            // Cleared for each table, so writeRecord uses only the transformer looked up for this
            // table.
            _transformer = null;
            if (_config != null && _config.getTableTransformerLocator() != null) {
                _transformer = _config.getTableTransformerLocator().lookup(tableMetaData.getFullTableName());
                // The delete and the insert use the transformed table name and columns.
                // writeRecord must therefore transform each record with the same transformer.
                target = _transformer.transformMetaData(tableMetaData);
            }
            SqlProvider sqlProvider = SqlProviderFactory.getSqlProvider(_connection);
            try (Statement stmt = _connection.createStatement()) {
                // All rows of the target are removed before inserting, so the table's content is
                // replaced, not merged.
                stmt.executeUpdate(sqlProvider.getSqlDeleteAllString(target.getFullTableName()));
            }
            _insertStatement = _connection.prepareStatement(sqlProvider.getSqlInsertString(target));
            _batchCount = 0;
        } catch (Exception ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void writeRecord(final DbRecord record) throws DeploymentException {
        try {
            DbRecord target = _transformer == null ? record : _transformer.transformDbRecord(record);
            // Each record binds its values to the insert's parameters and is then queued with
            // addBatch.
            target.bindToPreparedStatement(_insertStatement);
            _insertStatement.addBatch();
            _batchCount++;
            if (_batchCount >= BATCH_SIZE) {
                executeBatch();
            }
        } catch (Exception ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void stopTableWriting() throws DeploymentException {
        try {
            executeBatch();
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } finally {
            try {
                // The statement is closed in finally, so it is closed even when the last batch
                // fails.
                _insertStatement.close();
            } catch (SQLException ex) {
                // A statement that cannot be closed leaves nothing to undo.
                ex.getClass();
            }
        }
    }

    @Override
    public void finalizeWriting() throws DeploymentException {
        try {
            if (_constraintManager != null) {
                _constraintManager.enableAll(_connection);
            }
        } catch (SQLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    private void executeBatch() throws SQLException {
        // The count is zeroed before executing, so after a failed batch the next call starts a
        // fresh count.
        if (_batchCount > 0) {
            _batchCount = 0;
            _insertStatement.executeBatch();
        }
    }
}
