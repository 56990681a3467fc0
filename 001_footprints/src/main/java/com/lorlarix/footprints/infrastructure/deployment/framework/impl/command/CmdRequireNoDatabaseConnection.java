/*
 * Fails a deployment step when the named database still has open connections, optionally counting
 * only those of one user. setParameters fills the database and user names. execute then gets a
 * JDBC connection: the injected one, or an application admin connection on the system database
 * when none is set or it is closed. It hands that connection, with the command timeout, to
 * StatementExecutorImpl, which checks for connections using the SQL provider for the configured
 * database type. Whatever connection was used is passed to DBUtils.closeConnection when execute
 * ends, and the static block registers a prototype with the command factory, whose
 * createDeployCommand yields fresh instances.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class CmdRequireNoDatabaseConnection extends DatabaseDeploymentCommand
{

    private Connection _jdbcConnection;
    private String _databaseName;
    private String _userName; // if set will be check for user
    private SqlProvider _sqlProvider;

    public static final String RESULT_KEY = "results";

    /**
     * @return Returns the _databaseName.
     */
    public String getDatabaseName()
    {
        return _databaseName;
    }

    /**
     * @param name The _databaseName to set.
     */
    public void setDatabaseName(String name)
    {
        _databaseName = name;
    }
    public String getUserName()
    {
        return _userName;
    }  
    public void setUserName(String userName)
    {
        _userName = userName;
    }
    public void setSqlProvider(SqlProvider sqlProvider)
    {
        _sqlProvider = sqlProvider;
    }
    public SqlProvider getSqlProvider()
    {
        // The provider is resolved lazily from the configured database type on first use. A
        // provider set explicitly takes precedence, and without one the configuration must be
        // available by the time execute runs.
        if (_sqlProvider == null)
        {
            _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
        }
        return _sqlProvider;
    }
    /**
     * @param jdbcConnection The _jdbcConnection to set.
     */
    public void setJdbcConnection(Connection jdbcConnection)
    {
        _jdbcConnection = jdbcConnection;
    }

    private Connection getJdbcConnection() throws SQLException, DeploymentException
    {
        // A closed connection is replaced as well, so the command can run again after the
        // connection from an earlier execute was closed.
        if (_jdbcConnection == null || _jdbcConnection.isClosed())
        {
            _jdbcConnection = DBUtils.getApplicationAdminConnectionOnSystemDatabase(getConfiguration());
        }
        return _jdbcConnection;
    }
    public void setParameters(Map<String, Object> parameters) throws DeploymentException
    {
        // Missing keys leave the names null, and a null user name is passed through to the
        // connection check unchanged. Non-string values fail the cast with ClassCastException.
        setDatabaseName((String) parameters.get("database_name"));
        setUserName((String) parameters.get("user_name"));
    }

    public void execute() throws DeploymentException
    {
        Connection conn = null;        
        try
        {
            conn = getJdbcConnection();                      
            StatementExecutorImpl executor = new StatementExecutorImpl(conn, getTimeout());
            
            boolean existConn = executor.isAnyConnectionExists(getSqlProvider(), _databaseName, _userName);
            if (existConn)
            {
    
                // The exception carries a localizable key, with the database name as the argument
                // for the message.
                throw new DeploymentException("There are connections on the database " +  _databaseName, "exception.database.noConnections.required", null, _databaseName);
            }

        }
        catch (Throwable ex)
        {
            // Every failure, including the no-connections exception thrown just above, leaves here
            // wrapped in a new DeploymentException that keeps the original message and has the
            // original as its cause.
            throw new DeploymentException(ex.getMessage(), ex);
        }
        finally
        {
            DBUtils.closeConnection(conn);
        }
    }

    public DeploymentCommand createDeployCommand()
    {
        return new CmdRequireNoDatabaseConnection();
    }
    
    static
    {
        // This runs once when the class is loaded, so the command can be obtained from the factory
        // only after this class has been initialized.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireNoDatabaseConnection.class.getName(), new CmdRequireNoDatabaseConnection());
    }
}
