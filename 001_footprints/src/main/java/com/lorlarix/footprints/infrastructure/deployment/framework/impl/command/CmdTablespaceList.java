/*
 * Lists the tablespaces of a relational database and stores them as one serialized string in the
 * command result under "results". setParameters fills the connection fields from a parameter map,
 * and execute then gets a SQL provider and a connection. It runs the tablespace query through a
 * StatementExecutor and hands the connection to DBUtils.closeConnection when it finishes. A SQL
 * provider or a connection can be injected beforehand through setSqlProvider and
 * setJdbcConnection. Otherwise the provider is looked up from the database type, and the
 * connection is built from the host, port, database name and optional trailing parameters.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.SerializationUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Command list RDBMS tablespaces
 */
public class CmdTablespaceList extends DatabaseDeploymentCommand {
    
	/**
	 * Key under which execute stores the serialized tablespace list, so callers read the result
	 * back by this name.
	 */
	public static final String RESULT_KEY = "results";
    private String _dbType;
    private String _host;
    private String _port;
    private String _connectionParams;
    private String _databaseName;
    private String _username;
    private String _password;
    /**
     * False unless the "exclude_system" parameter equals "true" in any letter case.
     */
    private boolean _excludeSystem;

    /**
     * Either injected from outside or opened lazily by getJdbcConnection; it is reused only while
     * it is still open.
     */
    private Connection _jdbcConnection;
    /**
     * Stays null until it is injected or execute looks it up by database type on its first run.
     */
    private SqlProvider _sqlProvider;

    /**
     * Registers command in command factory
     */
    static {
        // Registers a prototype under the fully qualified class name; the factory gets working
        // copies through createDeployCommand.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdTablespaceList.class.getName(), new CmdTablespaceList());
    }

    /**
     * Lets a caller pick the SQL dialect; when this is set, execute skips the lookup by database
     * type.
     */
    public void setSqlProvider(SqlProvider sqlProvider) {
        this._sqlProvider = sqlProvider;
    }
    /**
     * Returns host
     *
     * @return host
     */
    private String getHost() {
        return _host;
    }

    /**
     * Sets host
     *
     */
    public void setHost(String host) {
        _host = host;
    }

    /**
     * Returns port
     *
     * @return port
     */
    private String getPort() {
        return _port;
    }

    /**
     * Sets port
     *
     */
    public void setPort(String port) {
        _port = port;
    }

    /**
     * Returns connection string trailing params
     * @return connection string trailing params
     */
    public String getConnectionParams() {
        return _connectionParams;
    }

    /**
     * Sets connection string trailing params
     */
    public void setConnectionParams(String connectionParams) {
        this._connectionParams = connectionParams;
    }

    /**
     * Returns db type
     *
     * @return dbType
     */
    private String getDbType() {
        return _dbType;
    }

    /**
     * Sets db type
     *
     */
    public void setDbType(String dbType) {
        _dbType = dbType;
    }

    /**
     * Returns database name
     *
     * @return databaseName
     */
    private String getDatabaseName() {
        return _databaseName;
    }

    /**
     * Sets database name
     *
     */
    public void setDatabaseName(String databaseName) {
        _databaseName = databaseName;
    }

    /**
     * Returns username
     *
     * @return username
     */
    private String getUsername() {
        return _username;
    }

    /**
     * Sets username
     *
     */
    public void setUsername(String username) {
        _username = username;
    }

    /**
     * Returns password
     *
     * @return password
     */
    private String getPassword() {
        return _password;
    }

    /**
     * Sets password
     *
     */
    public void setPassword(String password) {
        _password = password;
    }

    /**
     * Returns true if the system tablespaces should be excluded from result
     * @return true if the system tablespaces should be excluded from result
     */
    private boolean getExcludeSystem() {
        return _excludeSystem;
    }

    /**
     * Sets whether the system tablespaces should be excluded from result
     */
    public void setExcludeSystem(boolean excludeSystem) {
        this._excludeSystem = excludeSystem;
    }

    /**
     * Sets database connection obtained from outside the command
     * @param connection database connection
     */
    public void setJdbcConnection(Connection connection) {
        _jdbcConnection = connection;
    }

    private Connection getJdbcConnection() throws SQLException, DeploymentException {
        // A new connection is opened only when none is held or the held one is closed, so an
        // injected open connection bypasses validation.
        if (_jdbcConnection == null || _jdbcConnection.isClosed()) {
            // Runs before the connection string is built, so a missing host, port, type or
            // database name fails here with a DeploymentException.
            validateConnectionParams();
            String connectionString = DBUtils.makeConnectionString(getDbType(), getHost(),
                getPort(), getDatabaseName(), getConnectionParams());
            // Opens an admin connection with the stored credentials, passing the configured MySQL
            // connector path through to DBUtils.
            _jdbcConnection =
                DBUtils.getApplicationAdminConnection(getDbType(), getUsername(), getPassword(),
                    connectionString, getConfiguration().getMySQLConnectorPath());
        }
        return _jdbcConnection;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameters(Map<String, Object> parameters) throws DeploymentException {
        setDbType((String) parameters.get("dbType"));
        setHost((String) parameters.get("host"));
        setPort((String) parameters.get("port"));
        // Only a non-null value overwrites the field, so an absent key keeps any value set
        // earlier.
        if (parameters.get("connection_params") != null) {
            setConnectionParams((String) parameters.get("connection_params"));
        }
        setDatabaseName((String) parameters.get("database_name"));
        setUsername((String) parameters.get("username"));
        setPassword((String) parameters.get("password"));
        String excludeSystem = (String) parameters.get("exclude_system");
        // StringUtils.lowerCase returns null for a missing value, so an absent key gives false;
        // "TRUE" gives true and "yes" gives false.
        setExcludeSystem("true".equals(StringUtils.lowerCase(excludeSystem)));
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws DeploymentException {
        Connection jdbcConnection = null;
        try {
            // Resolved once per instance and then kept for later runs, because the field is only
            // filled when it is still null.
            if (_sqlProvider == null) {
                _sqlProvider = SqlProviderFactory.getSqlProvider(getDbType());
            }
            jdbcConnection = getJdbcConnection();
            // The executor applies the command's own timeout to the statements it runs.
            StatementExecutor executor = new StatementExecutorImpl(jdbcConnection, getTimeout());

            // The exclude flag and the chosen provider decide which query runs and whether system
            // tablespaces are dropped.
            List<String> tablespaceList = executor.getTablespaceList(getExcludeSystem(), this._sqlProvider);

            // The list is copied into an ArrayList before serialization, so the stored string
            // always encodes that concrete list type.
            setResult(RESULT_KEY, SerializationUtils.serializeToString(new ArrayList<String>(tablespaceList)));
        } catch (Throwable ex) {
            // Every failure, including runtime errors, reaches the caller as a DeploymentException
            // that carries the cause's message.
            throw new DeploymentException(ex.getMessage(), ex);
        } finally {
            // Runs on success and on failure, including for a connection supplied through
            // setJdbcConnection; a null reference is passed when opening failed.
            DBUtils.closeConnection(jdbcConnection);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        // Each deployment gets a fresh instance, so parameters set on one run do not leak into the
        // registered prototype.
        return new CmdTablespaceList();
    }

    private void validateConnectionParams() throws DeploymentException {
        // Username, password and trailing connection parameters are not required here; only the
        // four values that build the connection string are checked.
        if (getHost() == null || getPort() == null || getDbType() == null ||
            getDatabaseName() == null) {
            throw new DeploymentException("Required parameters are not defined");
        }
    }
}
