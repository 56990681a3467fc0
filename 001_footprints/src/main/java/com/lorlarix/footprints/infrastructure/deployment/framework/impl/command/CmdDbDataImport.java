package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.io.BinFileDataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DatabaseDataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DbDataManager;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.EventProcessor;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressEvent;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressListener;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandProgressUpdated;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
* CmdDbDataImport is the class implementation of dbImport deployment command.
* 
* It takes serialized data and inserts it into the database.
*/
public class CmdDbDataImport extends DatabaseDeploymentCommand {
    /** The key for source folder attribute of this deployment command. */
    private static final String SOURCE_FOLDER_PARAM_KEY = "dir";
    /** The SqlProvider to provide SQL Scripts. */
    private SqlProvider _sqlProvider;
    /** The source folder. */
    private String _sourceFolder;
    /** The JDBC Connection.  */
    private Connection _jdbcConnection;
    
    static {
        // Registers a prototype instance with the command factory under the class name;
        // createDeployCommand supplies a fresh instance for each use.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDbDataImport.class
                .getName(), new CmdDbDataImport());
    }

    /** Set the JDBC Connection. */
    public void setJdbcConnection(Connection connection) {
        _jdbcConnection = connection;
    }

    /** Get the JDBC Connection.
     * @return A JDBC Connection.
     * @throws DeploymentException - if couldn't get the JDBC Connection.
     * @throws SQLException - if couldn't get a JDBC Connection.
     */
    private Connection getJdbcConnection() throws DeploymentException, SQLException {
        // An open connection passed to setJdbcConnection is reused; otherwise one is built from
        // the deployment configuration. execute closes it afterwards, whichever way it was
        // obtained.
        if (_jdbcConnection == null || _jdbcConnection.isClosed()) {
            _jdbcConnection = DBUtils.getApplicationAdminConnection(getConfiguration());
        }
        return _jdbcConnection;
    }


    /**
     * Executes deployment command.
     * @throws DeploymentException - if unable to execute this command.
     */
    @Override
    public void execute() throws DeploymentException {
        Connection jdbcConnection = null;
        try {
            // Runs before connecting, so a bad folder fails without opening a connection.
            validateParameters();
            
            jdbcConnection = getJdbcConnection();
            
            DataReaderConfig readerConfig = new DataReaderConfig();
            // The configured database name is given to the reader, just as the export sets the
            // database name on its writer config.
            readerConfig.setDatabaseName(getConfiguration().getDatabaseName());
            DataReader reader = new BinFileDataReader(readerConfig, new File(_sourceFolder));

            DataWriter writer = new DatabaseDataWriter(jdbcConnection);
            
            // Progress maps 0 to 100 directly onto 0 to 1, since an import uses a single phase.
            DbDataManager.transferAllData(reader, writer, new ProgressListener() {
                @Override
                public void handleProgressEvent(ProgressEvent e) {
                    DeploymentEventCommandProgressUpdated event = new DeploymentEventCommandProgressUpdated(CmdDbDataImport.this, e.getProgress() / 100.0F);
                    EventProcessor.getInstance().process(event);
                    // A cancel requested by an event handler is passed back to the transfer
                    // through the original event.
                    if (event.isCancelRequested()) {
                        e.setCancelRequested(true);
                    }
                }});
        }
        catch (Throwable ex) {
            // Every failure, including runtime errors, reaches the caller as a DeploymentException
            // carrying the original message and cause.
            throw new DeploymentException(ex.getMessage(), ex);
        }
        finally {
            DBUtils.closeConnection(jdbcConnection);
        }
    }

    /**
     * Checks that all input parameters have value.
     * @throws DeploymentException - if some parameters are not defined.
     */
    private void validateParameters() throws DeploymentException {
        // Only existence is checked, not whether the path is a directory. A missing or empty path
        // gives the same message.
        if (_sourceFolder == null || _sourceFolder.isEmpty() || !new File(_sourceFolder).exists()) {
            throw new DeploymentException("the source folder is not defined");
        }
    }

    /**
     * Set the SqlProvider to provider SQL Scripts.
     */
    @Override
    public void setSqlProvider(SqlProvider sqlProvider) {
        _sqlProvider = sqlProvider;
    }

    /**
     * Initialize deployment command parameters.
     * @param parameters - new parameters map.
     */
    @Override
    public void setParameters(Map<String, Object> parameters) {
        // Backslashes become forward slashes, for example "C:\data\export" becomes
        // "C:/data/export". java.io.File accepts forward slashes on Windows too.
        _sourceFolder = convertToAbsolutePath((String) parameters.get(SOURCE_FOLDER_PARAM_KEY)).replace('\\', '/');
    }

    /**
     * Creates a new instance of CmdDbDataImport and returns it.
     * @return new instance of CmdDbDataImport.
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdDbDataImport();
    }
}
