/*
 * Drops a named database through a database-specific SQL provider, as a deployment command.
 * setParameters takes the database name. execute picks the provider for the configured database
 * type unless one was injected with setSqlProvider, opens an administrative connection, and hands
 * the provider a statement executor bound to that connection and the command timeout. It then asks
 * the provider to drop the database.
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
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Connection;
import java.util.Map;

/**
 * Drops a database.
 * 
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDropDatabase extends DatabaseDeploymentCommand
{
    private String          _name;
    /**
     * Once resolved, the provider stays in this field, so later execute calls on the same instance
     * reuse it instead of consulting the configuration type again.
     */
    private SqlProvider     _sqlProvider;

    private static Log      _Log = LogFactory.getLog();
    
    
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDropDatabase.class.getName(), new CmdDropDatabase());
    }

    
    public void setName(String name)
    {
        _name = name;
    }
    
    
    public String getName()
    {
        return _name;
    }
    

    public void setSqlProvider(SqlProvider sqlProvider)
    {
        _sqlProvider = sqlProvider;
    }
    
    
    public void setParameters(Map<String,Object> parameters)
    {
        setName((String)parameters.get("name"));
    }
    
    
    public void execute()  throws DeploymentException
    {
        Connection conn = null;
        
        try
        {
            // Skipped when a provider was set through setSqlProvider, for example by a caller
            // supplying its own implementation.
            if(_sqlProvider == null)
            {
                _Log.debug("DATABASE TYPE:  " + getConfiguration().getDatabaseType());
                
                _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
            }
            
            conn = DBUtils.getDBMSAdminConnection(getConfiguration());
            
            StatementExecutor executor = new StatementExecutorImpl(conn, getTimeout());
            
            // The executor must be set before dropDatabase, because the provider runs its
            // statements through it on this admin connection.
            _sqlProvider.setStatementExecutor(executor);
            
            _sqlProvider.dropDatabase(getName());
        }
        catch(Throwable ex)
        {
            throw new DeploymentException(ex.getMessage());
        }
        finally
        {
            // The connection is closed whether the drop succeeded or failed; conn is still null if
            // opening the connection threw.
            DBUtils.closeConnection(conn);
        }
    }
    

    public DeploymentCommand createDeployCommand()
    {
        return new CmdDropDatabase();
    }
    
}
