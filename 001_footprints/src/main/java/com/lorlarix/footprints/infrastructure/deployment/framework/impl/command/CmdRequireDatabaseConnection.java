/*
 * Checks that the application admin connection to a database can be opened with the given
 * parameters, and records the outcome as "false" or "true" under the result key. setParameters
 * fills the connection fields from the map. execute builds a connection string from those fields,
 * opens a connection and closes it at once. Any SQLException is reported as a DeploymentException.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class CmdRequireDatabaseConnection extends DeploymentCommand {
    static {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireDatabaseConnection.class.getName(),
                new CmdRequireDatabaseConnection());
    }

    /**
     * Key under which execute stores the string "true" or "false".
     */
    public static final String CMD_RESULT_KEY = "result";


    private String _dbType;
    private String _host;
    private String _port;
    private String _username;
    private String _password;
    private String _databaseName;
    private String _connectionParams;

    public void setDbType(String dbType) {
        this._dbType = dbType;
    }

    public void setHost(String host) {
        this._host = host;
    }

    public void setPort(String port) {
        this._port = port;
    }

    public String getConnectionParams() {
        return this._connectionParams;
    }

     public void setConnectionParams(String connectionParams) {
        this._connectionParams = connectionParams;
    }


    public void setUsername(String username) {
        this._username = username;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public void setDatabaseName(String databaseName) {
        this._databaseName = databaseName;
    }


    @Override
    public void setParameters(Map<String, Object> parameters) {
        this.setDbType((String) parameters.get("dbType"));
        this.setHost((String) parameters.get("host"));
        this.setPort((String) parameters.get("port"));
        this.setUsername((String) parameters.get("username"));
        this.setPassword((String) parameters.get("password"));
        this.setDatabaseName((String) parameters.get("database_name"));
        // Only copied when present, so a value set earlier through setConnectionParams is not
        // cleared by a missing entry.
        if(parameters.get("connection_params")!=null){
            this.setConnectionParams((String)parameters.get("connection_params"));
        }
    }



    @Override
    public void execute() throws DeploymentException {
        // Set before connecting so that any failure leaves the result at "false".
        this.setResult(CMD_RESULT_KEY, "false");

        try {
            // The connection string combines type, host, port, database name and extra parameters;
            // the configured MySQL connector path is passed along as the last argument.
            Connection conn = DBUtils.getApplicationAdminConnection(_dbType, _username, _password,
                    DBUtils.makeConnectionString(_dbType, _host, _port, _databaseName, _connectionParams),
                    getConfiguration().getMySQLConnectorPath());

            // Only the ability to open a connection matters, so it is closed right away.
            conn.close();
        } catch (SQLException e) {
            // The result stays "false" when this is thrown.
            throw new DeploymentException(e.getLocalizedMessage(), e);
        }

        this.setResult(CMD_RESULT_KEY, "true");
    }



    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdRequireDatabaseConnection();
    }
}
