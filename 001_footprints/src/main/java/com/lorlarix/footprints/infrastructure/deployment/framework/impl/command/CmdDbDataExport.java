package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.JdbcConstants;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.io.BinFileDataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DatabaseDataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DbDataManager;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.SpecialCaseFilter;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.EventProcessor;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressEvent;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressListener;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandProgressUpdated;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
* CmdDbDataExport is the class implementation of dbExport deployment command. 
* It takes a database and serializes all its data in to files so that it can get 
* deserialized to another database.
*/
public class CmdDbDataExport extends DatabaseDeploymentCommand  {
    /** The Log object. */
    private static final Log LOG = LogFactory.getLog();
    /** The key for destination folder attribute of this deployment command. */
    private static final String DESTINATION_FOLDER_PARAM_KEY = "dir";
    /** The destination folder. */
    private String _destinationFolder;
    /** The SqlProvider to provide SQL Scripts. */
    private SqlProvider _sqlProvider;

    static {
        // Registers a prototype instance with the command factory under the class name;
        // createDeployCommand supplies a fresh instance for each use.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDbDataExport.class
                .getName(), new CmdDbDataExport());
    }

    /**
     * Gets the JDBC Connection.
     * @param database The database to be connected.
     * @return a JDBC Connection.
     * @throws Exception - if couldn't create a connection.
     */
    protected Connection getJdbcConnection(String database) throws Exception {
        DeploymentConfiguration config = getConfiguration();
        // Host, port, type, credentials and parameters always come from the deployment
        // configuration; only the database name varies per call.
        String connString = DBUtils.makeConnectionString(config.getDatabaseType(), config.getDatabaseHost(),
                config.getDatabasePort(), database, config.getConnectionParameters());
        // The type check ignores case, so "MySQL" and "mysql" both get the extra parameter.
        if ("mysql".equalsIgnoreCase(config.getDatabaseType())) {
            connString = DBUtils.ConnectionStringHandler.appendParams(connString, "useJDBCCompliantTimezoneShift=true");
        }
        return DBUtils.getApplicationAdminConnection(config.getDatabaseType(), config
                .getDatabaseApplicationAdminUser(), config.getDatabaseApplicationAdminPassword(),
                connString, config.getMySQLConnectorPath());
    }
 
    /**
     * Set the SqlProvider to provider SQL Scripts.
     */
    @Override
    public void setSqlProvider(SqlProvider sqlProvider) {
        _sqlProvider = sqlProvider;
    }
    
    /** Get the SqlProvider.
     * If the SqlProvider is not specified, then it will return the default.
     * @return The SqlProvider. 
     */
    public SqlProvider getSqlProvider() {
        // Resolved from the configured database type on first use and cached afterwards.
        if (_sqlProvider == null) {
            _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
        }
        return _sqlProvider;
    }
    
    /**
     * Executes deployment command.
     * @throws DeploymentException - if unable to execute this command.
     */
    @Override
    public void execute() throws DeploymentException {
        try {
            // Runs before any connection is opened, so a bad folder fails without touching the
            // database.
            validateParameters();
            Connection conn = null;
            List<String> databaseList = getBackupDatabaseList();
            // Each database counts as one progress phase.
            EventProcessorAdapter progress = new EventProcessorAdapter(databaseList.size());
            for (String database : databaseList) {
                try {
                    conn = getJdbcConnection(database);
                    DataReaderConfig readerConfig = new DataReaderConfig();
                    // Table names are passed through SpecialCaseFilter before they are read.
                    readerConfig.setTableNameFilter(new SpecialCaseFilter());
                    DataReader reader = new DatabaseDataReader(conn, readerConfig);
                    
                    DataWriterConfig writerConfig = new DataWriterConfig();
                    writerConfig.loadFromDeploymentConfig(getConfiguration());
                    // Set after loadFromDeploymentConfig, so the loop's database name takes
                    // precedence over anything loaded from the configuration.
                    writerConfig.setDatabaseName(database);
                    
                    // Every database is written into the same destination folder.
                    DataWriter writer = new BinFileDataWriter(writerConfig, new File(_destinationFolder));
                    
                    // A failure here stops the loop, so the remaining databases are not exported;
                    // the error is wrapped in the outer catch.
                    DbDataManager.transferAllData(reader, writer, progress);
                    // Advanced only after a database finishes, so the next database reports
                    // against the next phase.
                    progress._phase++;
                }
                finally {
                    // Each database gets its own connection, which is closed before the next one
                    // is opened.
                    DBUtils.closeConnection(conn);
                }
            }
        }
        catch (Throwable e) {
            throw new DeploymentException(e.getMessage(), e);
        }
    }

    /**
     * Initialize deployment command parameters.
     * @param parameters - new parameters map.
     */
    @Override
    public void setParameters(Map<String, Object> parameters) {
        _destinationFolder = convertToAbsolutePath((String) parameters.get(DESTINATION_FOLDER_PARAM_KEY));
    }

    /**
     * Creates a new instance of CmdDbDataExport and returns it.
     * @return new instance of CmdDbDataExport.
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdDbDataExport();
    }
    
    /** Get the list of database schema which need to be backup.
     * This will exclude the special handled. 
     * @return a list of backup schema name. 
     * @throws DeploymentException - if failed to get the list.
     */
    protected List<String> getBackupDatabaseList() throws DeploymentException {
        List<String> result = new ArrayList<String>();
        // Only MySQL exports several schemas. Any other type exports just the configured database,
        // with no tenant or suffix filtering.
        if ("mysql".equalsIgnoreCase(getConfiguration().getDatabaseType())) {
            Connection conn = null;
            try {
                conn = getJdbcConnection(getConfiguration().getDatabaseName());
                StatementExecutor executor = new StatementExecutorImpl(conn, getTimeout());
                // true asks the executor to leave system databases out of the list.
                List<String> allDatabaseList = executor.getDatabaseList(true, getSqlProvider());
                for (String database : allDatabaseList) {
                    // A schema is kept only if it starts with the tenant prefix and its suffix is
                    // not special-handled.
                    if (isApplicationDatabase(database) && !isSpecialHandled(database)) {
                        result.add(database);
                    }
                }
            }
            catch (Throwable e) {
                throw new DeploymentException("Could not list databases", e);
            }
            finally {
                DBUtils.closeConnection(conn);
            }
        }
        else {
            result.add(getConfiguration().getDatabaseName());
        }
        return result;
    }

    /**
     * Checks that all input parameters have value.
     * @throws DeploymentException - if some parameters are not defined.
     */
    private void validateParameters() throws DeploymentException {
        if (_destinationFolder == null || _destinationFolder.isEmpty()) {
            throw new DeploymentException("the destination folder is not defined");
        }
        else {
            File destFolder = new File(_destinationFolder);
            // isDirectory is also false when the path does not exist, so a missing folder and a
            // plain file both fail here.
            if (!destFolder.isDirectory()) {
                throw new DeploymentException("the destination folder '" + _destinationFolder + "' is not a valid folder");
            }
        }
    }

    /** Check if the schema belongs to the application.
     * The prefix is read from the 'tenant' value of the Deployment Configuration.
     * @param database - the database schema.
     * @return <code>true</code> if the schema name starts with the tenant prefix.
     */
    private boolean isApplicationDatabase(String database) {
        // StringUtils.startsWith returns false for a null prefix, so with no "tenant" value no
        // schema matches and the MySQL export list is empty.
        return StringUtils.startsWith(database, getConfiguration().get("tenant"));
    }

    /** Check if this application suffix is need to be special handled.
     * @param schemaName - The schema name.
     * @return <code>true</code> if it is special handled.
     */
    private boolean isSpecialHandled(String schemaName) {
        boolean result = false;
        // The suffix is everything after the first underscore, lowercased. "t1_Reports" gives
        // "reports", "t1_a_b" gives "a_b", and a name with no underscore gives "" and is never
        // special-handled.
        String suffix = StringUtils.lowerCase(StringUtils.substringAfter(schemaName, "_"));
        if (StringUtils.isNotEmpty(suffix)) {
            result = JdbcConstants.SPECIAL_HANDLED_SCHEMAS.contains(suffix);
        }
        return result;
    }

    /** Progress listener adapter. */
    private class EventProcessorAdapter implements ProgressListener {
        /** Total number of phases. */
        private int _phases;
        /** Current phase number. */
        private int _phase;
        
        /** Creates the adapter, starting at the first phase.
         * @param phases - total number of databases.
         */
        EventProcessorAdapter(int phases) {
            _phases = phases;
            // Phases count from 1, matching the first database before _phase is incremented.
            _phase = 1;
        }

        @Override
        public void handleProgressEvent(ProgressEvent e) {
            // Turns the reported 0 to 100 progress into a fraction.
            float completion = e.getProgress() / 100.0F;
            // Offset by the finished phases, then divided by phases. With 3 databases, 50% of the second
            // gives (0.5 + 1) / 3 = 0.5, and 100% of it gives ≈ 0.667. With an empty list no transfer runs,
            // so a zero divisor is never reached.
            completion = (completion + _phase - 1) / _phases;
            DeploymentEventCommandProgressUpdated event = new DeploymentEventCommandProgressUpdated(CmdDbDataExport.this, completion);
            EventProcessor.getInstance().process(event);
            // A cancel requested by an event handler is passed back to the transfer through the
            // original event.
            if (event.isCancelRequested()) {
                e.setCancelRequested(true);
            }
        }
        
    }
}
