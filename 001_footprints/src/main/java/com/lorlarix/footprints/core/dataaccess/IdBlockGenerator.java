package com.lorlarix.footprints.core.dataaccess;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.engine.config.spi.ConfigurationService;
import org.hibernate.engine.jdbc.connections.spi.JdbcConnectionAccess;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.PersistentIdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * Hibernate identifier generator that takes ids from the id-block table {@code id_generator} of the static schema,
 * through its function {@code p_id_generator_getNext(db_table_name, OUT next_id, increment)}: the row of
 * "schema.table" hands out {@code increment} ids from its next_id. The same function serves
 * {@link DataAccessService#getNextId(String)} and the deployment engine, so all of them share the ids of a table.
 * A block of {@link #BLOCK_SIZE} ids is reserved at a time, on a connection of its own, so that the row is not
 * locked for the length of the caller's transaction.
 * <pre>&lt;generator class="com.lorlarix.footprints.core.dataaccess.IdBlockGenerator"/&gt;</pre>
 * Parameter {@code block_size} changes the block size of one mapping.
 */
public class IdBlockGenerator implements IdentifierGenerator, Configurable {

    /** Name of the id-block function. */
    public static final String NEXT_ID_FUNCTION = "p_id_generator_getNext";

    /** Ids reserved at a time. */
    public static final int BLOCK_SIZE = 50;

    private String _functionSchema;
    private String _tableKey;
    private int _blockSize = BLOCK_SIZE;
    private long _next;
    private long _blockEnd;

    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        String defaultSchema = (String) serviceRegistry.getService(ConfigurationService.class).getSettings()
                .get(AvailableSettings.DEFAULT_SCHEMA);
        String schema = StringUtils.defaultIfBlank(params.getProperty(PersistentIdentifierGenerator.SCHEMA), defaultSchema);
        String table = params.getProperty(PersistentIdentifierGenerator.TABLE);
        _functionSchema = defaultSchema;
        _tableKey = StringUtils.isBlank(schema) ? table : schema + "." + table;
        if (params.getProperty("block_size") != null) {
            _blockSize = Integer.parseInt(params.getProperty("block_size"));
        }
    }

    @Override
    public synchronized Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        if (_next >= _blockEnd) {
            JdbcConnectionAccess access = session.getJdbcConnectionAccess();
            Connection connection = null;
            try {
                connection = access.obtainConnection();
                boolean autoCommit = connection.getAutoCommit();
                connection.setAutoCommit(true);
                try {
                    _next = reserveIds(connection, _functionSchema, _tableKey, _blockSize);
                } finally {
                    connection.setAutoCommit(autoCommit);
                }
                _blockEnd = _next + _blockSize;
            } catch (SQLException ex) {
                throw new DataAccessServiceException(DataAccessServiceErrorCode.SQL_EXCEPTION_DURING_ID_GENERATION,
                        new Object[] { _functionSchema, _tableKey, "PostgreSQL" }, ex);
            } finally {
                if (connection != null) {
                    try {
                        access.releaseConnection(connection);
                    } catch (SQLException ex) {
                        throw new HibernateException(ex);
                    }
                }
            }
        }
        return _next++;
    }

    /**
     * Reserves {@code count} ids of a table on the given connection, in its transaction.
     *
     * @param connection Connection.
     * @param functionSchema Schema of the id-block function, or {@code null} for the search path.
     * @param tableKey "schema.table" (the db_table_name of the row).
     * @param count Number of ids to reserve.
     * @return The first reserved id.
     * @throws SQLException When the function fails.
     */
    static long reserveIds(Connection connection, String functionSchema, String tableKey, int count) throws SQLException {
        String function = StringUtils.isBlank(functionSchema) ? NEXT_ID_FUNCTION : functionSchema + "." + NEXT_ID_FUNCTION;
        try (CallableStatement statement = connection.prepareCall("{ call " + function + "(?,?,?)}")) {
            statement.setString(1, tableKey);
            statement.registerOutParameter(2, Types.INTEGER);
            statement.setInt(3, count);
            statement.execute();
            return statement.getInt(2);
        }
    }
}
