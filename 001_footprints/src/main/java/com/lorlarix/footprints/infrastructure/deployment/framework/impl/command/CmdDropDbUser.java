/*
 * Drops a database user, optionally tied to a host, through a database-specific SQL provider, as a
 * deployment command. setParameters reads the user name from the name key, and the host only when
 * one is present. execute resolves the provider from the configured database type unless one was
 * injected, opens an administrative connection, and wires a statement executor with the command
 * timeout into the provider. It then asks the provider to drop the user and closes the connection
 * afterwards.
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

import java.sql.Connection;
import java.util.Map;

/**
 * Drops a database user.  
 * 
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDropDbUser extends DatabaseDeploymentCommand
{
    private String          _userName;
    private String          _host;
    private SqlProvider     _sqlProvider;
    
    
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDropDbUser.class.getName(), new CmdDropDbUser());
    }

    
    private void setUserName(String name)
    {
        _userName = name;
    }
    
    
    private String getUserName()
    {
        return _userName;
    }
    
    
    private void setHost(String host)
    {
    	_host = host;
    }
    
    
    private String getHost()
    {
    	return _host;
    }

    
    public void setSqlProvider(SqlProvider sqlProvider)
    {
        _sqlProvider = sqlProvider;
    }
    
    
    public void setParameters(Map<String,Object> parameters)
    {
        // The user name comes from the parameter key name, not userName.
        setUserName((String)parameters.get("name"));
        
        // Host is optional: when the map has none, the field keeps its previous value, which is
        // null on a fresh instance, and dropDbUser receives that value.
        if(parameters.get("host") != null)
        {
        	setHost((String)parameters.get("host"));
        }
    }
    
    
    public void execute()  throws DeploymentException
    {
        Connection conn = null;
        
        try
        {
            // The provider is resolved once per instance, so one injected through setSqlProvider
            // or found on an earlier run is kept.
            if(_sqlProvider == null)
                _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
            
            conn = DBUtils.getDBMSAdminConnection(getConfiguration());
            
            StatementExecutor executor = new StatementExecutorImpl(conn, getTimeout());
            
            _sqlProvider.setStatementExecutor(executor);
            
            // The provider uses the executor set just above on this connection, so it must be
            // wired before this call.
            _sqlProvider.dropDbUser(getUserName(), getHost());
        }
        catch(Throwable ex)
        {
            throw new DeploymentException(ex.getMessage());
        }
        finally
        {
            // Runs after success or failure alike; conn stays null if the admin connection could
            // not be opened.
            DBUtils.closeConnection(conn);
        }
    }
    

    public DeploymentCommand createDeployCommand()
    {
        return new CmdDropDbUser();
    }
}
