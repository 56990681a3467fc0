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
* CmdDatabaseList is the class implementation of dbDatabaseList deployment command.
*/
public class CmdDatabaseList extends DatabaseDeploymentCommand {
    /**
     * The result key for the list of database names.
     */
    public static final String RESULT_KEY = "results";
    /**
     * The database server type.
     */
    private String  _dbType;
    /**
     * The database server host, its IP address or name.
     */
    private String  _host;
    /**
     * The database port.
     */
    private String  _port;
    /** The connection parameters. */
    private String _connectionParams;
    /**
     * The database name.
     */
    private String  _databaseName;
    /**
     * The username to connect to the database server.
     */
    private String  _username;
    /**
     * The password to connect to the database server.
     */
    private String  _password;
    /**
     * The JDBC Connection.
     */
    private Connection _jdbcConnection;
    /** Indicate if the system databases should be excluded from the result. */
    private boolean _excludeSystem;
    /** The SqlProvider to provide SQL Scripts. */
    private SqlProvider _sqlProvider;

    static {
        // Registers a prototype instance with the command factory under the class name;
        // createDeployCommand supplies a fresh instance for each use.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDatabaseList.class
                .getName(), new CmdDatabaseList());
    }

    /**
     * Set the SqlProvider to provider SQL Scripts.
     */
    @Override
    public void setSqlProvider(SqlProvider sqlProvider) {
        _sqlProvider = sqlProvider;
    }

    /**
     * Gets the host. The host is the server that the database resides on.
     * @return the host name or its IP address (String).
     */
    private String getHost() {
        return _host;
    }

    /**
     * Sets the host. The host is the server that the database resides on.
     * @param host - the host server name or its IP address (String).
     */
    public void setHost(String host) {
        _host = host;
    }

    /**
     * Gets the port number.
     * @return the port number (String).
     */
    private String getPort() {
        return _port;
    }

    /**
     * Sets the port number.
     * @param port - the port number (String).
     */
    public void setPort(String port) {
        _port = port;
    }
    
    /** Get the connection parameters.
     * @return the connection parameters.
     */
    public String getConnectionParams() {
        return _connectionParams;
    }

    /** Set the connection parameters.
     * @param connectionParams - The connection parameters.
     */
    public void setConnectionParams(String connectionParams) {
        this._connectionParams = connectionParams;
    }

    /** Indicate if the system databases should be excluded from the result.
     * @return <code>true</code> if the system databases should be excluded from the result. 
     */
    private boolean getExcludeSystem() {
        return _excludeSystem;
    }

    /** Set the flag to indicate if the system databases should be excluded from the result.
     * @param excludeSystem - <code>true</code> if the system databases should be excluded from the result.
     */
    public void setExcludeSystem(boolean excludeSystem) {
        _excludeSystem = excludeSystem;
    }

    /**
     * Gets the database type.
     * @return the database type.
     */
    private String getDbType() {
        return _dbType;
    }

    /**
     * Sets the database type.
     * @param dbType - the database type.
     */
    public void setDbType(String dbType) {
        _dbType = dbType;
    }

    /**
     * Gets the database name.
     * @return the database name.
     */
    private String getDatabaseName() {
        return _databaseName;
    }

    /**
     * Sets the database name.
     * @param databaseName - the database name.
     */
    public void setDatabaseName(String databaseName) {
        _databaseName = databaseName;
    }

    /**
     * Gets the user name that is used to connect to the database server.
     * @return the user name.
     */
    private String getUsername() {
        return _username;
    }

    /**
     * Sets the user name that is used to connect to the database server.
     * @param username - the user name (String).
     */
    public void setUsername(String username) {
        _username = username;
    }

    /**
     * Gets the user password that is used to connect to the database server.
     * @return the user password.
     */
    private String getPassword() {
        return _password;
    }

    /**
     * Sets the user password that is used to connect to the database server.
     * @param password - the user password (String).
     */
    public void setPassword(String password) {
        _password = password;
    }

    /**
     * Sets the external JDBC Connection.
     * While this connection is open, the connection parameters aren't needed.
     * @param connection - the external JDBC connection (Connection).
     */
    public void setJdbcConnection(Connection connection) {
        _jdbcConnection = connection;
    }

    /**
     * Get the JDBC Connection.
     * @return the JDBC Connection (Connection).
     * @throws SQLException - if a database access error occurs.
     * @throws DeploymentException - if required connection parameters are not defined.
     */
    private Connection getJdbcConnection() throws SQLException, DeploymentException {
        // An open connection passed to setJdbcConnection is reused; otherwise one is built from
        // the parameters. execute closes whatever this returns, including a connection passed in
        // from outside, so the next execute needs the host, port, type and database name.
        if (_jdbcConnection == null || _jdbcConnection.isClosed()) {
            // Validation only happens when a new connection has to be made, so missing parameters
            // go unnoticed while a supplied connection is open.
            validateConnectionParams();
            String connectionString = DBUtils.makeConnectionString(getDbType(), getHost(), getPort(),
                    getDatabaseName(), getConnectionParams());
            _jdbcConnection = DBUtils.getApplicationAdminConnection(getDbType(), getUsername(), getPassword(),
                    connectionString, getConfiguration().getMySQLConnectorPath());
        }
        return _jdbcConnection;
    }
    
    /**
     * Initialize deployment command parameters.
     * @param parameters - new parameters map.
     * @throws DeploymentException - if parameters are not valid.
     */
    @Override
    public void setParameters(Map<String, Object> parameters) throws DeploymentException {
        setDbType((String) parameters.get("dbType"));
        setHost((String) parameters.get("host"));
        setPort((String) parameters.get("port"));
        // Only overwritten when present, so a value from an earlier setParameters call survives a
        // later call that omits it.
        if (parameters.get("connection_params") != null) {
            setConnectionParams((String) parameters.get("connection_params"));
        }
        setDatabaseName((String) parameters.get("database_name"));
        setUsername((String) parameters.get("username"));
        setPassword((String) parameters.get("password"));
        String excludeSystem = (String) parameters.get("exclude_system");
        // Matching is case-insensitive and lowerCase tolerates null: "TRUE" gives true, while
        // "yes", "1" or a missing value all give false.
        if ("true".equals(StringUtils.lowerCase(excludeSystem))) {
            setExcludeSystem(true);
        }
        else {
            setExcludeSystem(false);
            
        }
    }

    /**
     * Executes deployment command.
     * @throws DeploymentException - if unable to execute this command.
     */
    @Override
    public void execute() throws DeploymentException {
        Connection jdbcConnection = null;
        try {
            // The provider is chosen from dbType only when none was injected, and it is kept for
            // later calls.
            if(_sqlProvider == null) {
                _sqlProvider = SqlProviderFactory.getSqlProvider(getDbType());
            }
            jdbcConnection = getJdbcConnection();
            StatementExecutor executor = new StatementExecutorImpl(jdbcConnection, this.getTimeout());
            List<String> databaseList = executor.getDatabaseList(getExcludeSystem(), _sqlProvider);
            
            // Copied into an ArrayList so the serialized value is always an ArrayList, whatever
            // List type the executor returns.
            setResult(RESULT_KEY, SerializationUtils.serializeToString(new ArrayList<String>(databaseList)));
        }
        catch (Throwable ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        finally {
            // Runs on both success and failure. The field still refers to this connection, so the
            // next getJdbcConnection reconnects once it reports closed.
            DBUtils.closeConnection(jdbcConnection);
        }
    }

    /**
     * Create a new instance of DatabaseList.
     * @return a new instance of DatabaseList 
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdDatabaseList();
    }

    /**
     * Checks that all connection parameters have value.
     * @throws DeploymentException - if some of connection parameters are not defined.
     */
    private void validateConnectionParams() throws DeploymentException {
        // Username, password and connection parameters are not checked here; only these four are
        // required to build the connection string.
        if (getHost() == null || getPort() == null || getDbType() == null || getDatabaseName() == null) {
            throw new DeploymentException("Required parameters are not defined");
        }
    }


}
