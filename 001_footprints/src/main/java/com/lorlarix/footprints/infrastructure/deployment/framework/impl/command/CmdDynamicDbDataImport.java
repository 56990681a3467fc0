/*
 * Restores table data from a binary backup folder into the configured database, choosing one of
 * four import paths by whether the backup's database type and the destination type are MySQL.
 * setParameters must supply the folder before execute runs. Each path reads the backup description
 * from the folder's parent and builds a DataWriter on a JDBC connection. It also builds a
 * BinFileDataReader over the folder, whose table-name filter drops special-case tables and tables
 * the destination lacks, and passes reader and writer to DbDataManager.transferAllData. An
 * EventProcessorAdapter turns each transfer's percentage into overall command progress and passes
 * cancel requests back.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.application.move.config.BackupInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.BinFileDataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DatabaseDataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DbConstraintManager;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DbDataManager;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.CompoundFilter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.DynamicTableFilter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.Filter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.SpecialCaseFilter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.transformer.DataWriterTableTransformerLocatorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.io.transformer.SchemaNameTransformer;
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
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This command imports the serialized DB data from one site into another The
 * import algorithm is auto detect schemaless and single - schema Databases
 *
 */
public class CmdDynamicDbDataImport extends DatabaseDeploymentCommand {

    static private final Log LOG = LogFactory.getLog();

    /**
     * Key in the setParameters map whose String value is the backup data folder; the backup
     * description is read from that folder's parent directory.
     */
    static private final String SOURCE_FOLDER_PARAM_KEY = "dir";

    static {
        // Runs when the class is loaded and registers a prototype under the class name. The
        // factory obtains working instances through createDeployCommand, so each run gets its own
        // _sourceFolder and _sqlProvider.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDynamicDbDataImport.class.getName(),
                new CmdDynamicDbDataImport());
    }

    private SqlProvider _sqlProvider;

    private String _sourceFolder;

    /**
     * Connects as the application admin user to the named database on the configured host and
     * port. For MySQL, useJDBCCompliantTimezoneShift=true is appended to the connection string, so
     * date and time values go through that driver's time-zone conversion.
     */
    protected Connection getJdbcConnection(String database)
            throws DeploymentException {
        DeploymentConfiguration config = getConfiguration();
        String connString = DBUtils.makeConnectionString(config.getDatabaseType(), config.getDatabaseHost(),
                config.getDatabasePort(), database, config.getConnectionParameters());
        if ("mysql".equalsIgnoreCase(config.getDatabaseType())) {
            connString = DBUtils.ConnectionStringHandler.appendParams(connString, "useJDBCCompliantTimezoneShift=true");
        }
        return DBUtils.getApplicationAdminConnection(config.getDatabaseType(),
                config.getDatabaseApplicationAdminUser(), config.getDatabaseApplicationAdminPassword(), connString,
                config.getMySQLConnectorPath());
    }

    @Override
    public void execute()
            throws DeploymentException {
        try {
            // The backup type is read here, before any import method calls validateParameters, so
            // a missing or bad folder can fail at this point. That failure is then wrapped as a
            // DeploymentException.
            String srcDbType = new BackupInfo(new File(_sourceFolder).getParentFile()).getDatabaseType();
            String dstDbType = getConfiguration().getDatabaseType();
            // Neither side MySQL: one database is copied into one. Only the destination is MySQL:
            // each dynamic schema of the backup goes into its own destination database. Only the
            // source is MySQL: every dynamic database goes into the single configured database.
            // Both MySQL: each dynamic database goes into its own destination database.
            if (!isMySQL(dstDbType) && !isMySQL(srcDbType)) {
                importOneToOneDatabase();
            } else if (!isMySQL(srcDbType) && isMySQL(dstDbType)) {
                importOneToManyDatabase();
            } else if (isMySQL(srcDbType) && !isMySQL(dstDbType)) {
                importManyToOneDatabase();
            } else {
                importManyToManyDatabase();
            }
        } catch (Throwable ex) {
            // Catches Throwable, so errors as well as exceptions come out as DeploymentException.
            // The import methods already wrap their own failures, so the cause may be nested
            // twice.
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void setSqlProvider(SqlProvider sqlProvider) {
        _sqlProvider = sqlProvider;
    }

    /**
     * Built lazily from the configured database type on first use, unless setSqlProvider has
     * already supplied one.
     */
    public SqlProvider getSqlProvider() {
        if (null == _sqlProvider) {
            _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
        }

        return _sqlProvider;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        // The value is cast to String, so a non-String value throws ClassCastException here. An
        // empty result is rejected later by validateParameters.
        _sourceFolder = convertToAbsolutePath((String) parameters.get(SOURCE_FOLDER_PARAM_KEY));
    }

    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdDynamicDbDataImport();
    }

    /**
     * Opens one connection per source schema and closes it in the finally block before moving to
     * the next schema, so a failure in one schema ends the whole import after closing that
     * connection.
     */
    private void importOneToManyDatabase()
            throws DeploymentException {
        try {
            validateParameters();
            // get the backup dynamic schema
            BackupInfo backupInfo = new BackupInfo(new File(_sourceFolder).getParentFile());
            String srcDatabase = backupInfo.getDatabaseName();
            List<String> srcSchemaList = Arrays.asList(backupInfo.getDynamicSchemas());
            EventProcessorAdapter progress = new EventProcessorAdapter(srcSchemaList.size());
            Connection conn = null;
            for (final String srcSchema : srcSchemaList) {
                try {
                    // The destination database is named from the schema name with its tenant part
                    // swapped. For example, schema "abc_data" with tenant "t9" gives database
                    // "t9_data".
                    String dstDatabase = replaceTenantId(srcSchema, getConfiguration().getTenantId());
                    conn = getJdbcConnection(dstDatabase);

                    // Initialize the data Writer configurations
                    DataWriterConfig writerConfig = new DataWriterConfig();
                    writerConfig.loadFromDeploymentConfig(getConfiguration());
                    writerConfig.setDatabaseName(dstDatabase);
                    writerConfig.setTableTransformerLocator(new DataWriterTableTransformerLocatorImpl(writerConfig));
                    DataWriter writer = new DatabaseDataWriter(conn, writerConfig);

                    DataReaderConfig readerConfig = new DataReaderConfig();
                    readerConfig.setDatabaseName(srcDatabase);
                    // The first filter keeps only tables whose prefix before the first dot equals
                    // the current schema, ignoring case. So a file holding every schema is read
                    // once per schema, and each pass yields only that schema's tables.
                    readerConfig.setTableNameFilter(new CompoundFilter<>(
                            new Filter<String>() {
                        @Override
                        public boolean accept(String fullTableName) {
                            return StringUtils.equalsIgnoreCase(srcSchema, StringUtils.substringBefore(fullTableName, "."));
                        }
                    },
                            new SpecialCaseFilter(), // to skip the tables
                            // that should not be
                            // reset
                            new ExistentTableFilter(conn,
                                    new SchemaNameTransformer(writerConfig.getDatabaseType(), writerConfig.getTenantId(), writerConfig.getSrcDatabaseName()))));
                    DataReader reader = new BinFileDataReader(readerConfig, new File(_sourceFolder));
                    DbDataManager.transferAllData(reader, writer, progress);
                    // Moves the progress adapter to the next phase, so the next transfer's
                    // percentages land in the next slice of the overall bar.
                    ++progress._phase;
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        } catch (Throwable e) {
            throw new DeploymentException(e.getMessage(), e);
        }
    }

    private void importManyToManyDatabase()
            throws DeploymentException {
        try {
            validateParameters();
            // get the backup dynamic databases
            List<String> srcDatabaseList = getBackupDynamicDatabasList();
            EventProcessorAdapter progress = new EventProcessorAdapter(srcDatabaseList.size());
            Connection conn = null;
            for (String srcDatabase : srcDatabaseList) {
                try {
                    String dstDatabase = replaceTenantId(srcDatabase, getConfiguration().getTenantId());
                    conn = getJdbcConnection(dstDatabase);
                    // Initialize the data Writer configurations
                    DataWriterConfig writerConfig = new DataWriterConfig();
                    writerConfig.loadFromDeploymentConfig(getConfiguration());
                    writerConfig.setDatabaseName(dstDatabase);
                    writerConfig.setTableTransformerLocator(new DataWriterTableTransformerLocatorImpl(writerConfig));
                    // Unlike the schema path, the transformer gets the loop's source database
                    // name. The ExistentTableFilter then maps each backup table name to the name
                    // it will have in the destination before checking it exists.
                    SchemaNameTransformer schemaTransformer = new SchemaNameTransformer(writerConfig.getDatabaseType(), writerConfig.getTenantId(), srcDatabase);
                    DataWriter writer = new DatabaseDataWriter(conn, writerConfig);

                    DataReaderConfig readerConfig = new DataReaderConfig();
                    readerConfig.setDatabaseName(srcDatabase);
                    readerConfig.setTableNameFilter(new CompoundFilter<>(
                            new SpecialCaseFilter(), // to skip the tables
                            // that should not be
                            // reset
                            new ExistentTableFilter(conn, schemaTransformer)));
                    DataReader reader = new BinFileDataReader(readerConfig, new File(_sourceFolder));
                    DbDataManager.transferAllData(reader, writer, progress);
                    ++progress._phase;
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        } catch (Throwable e) {
            throw new DeploymentException(e.getMessage(), e);
        }
    }

    private void importManyToOneDatabase()
            throws DeploymentException {
        try {
            validateParameters();
            List<String> srcDatabaseList = getBackupDynamicDatabasList();
            EventProcessorAdapter progress = new EventProcessorAdapter(srcDatabaseList.size());
            Connection conn = null;
            // One destination connection is shared by every source database and closed only after
            // the loop ends.
            try {
                String dstDatabase = getConfiguration().getDatabaseName();
                conn = getJdbcConnection(dstDatabase);
                for (String srcDatabase : srcDatabaseList) {
                    // Initialize the data Writer configurations
                    DataWriterConfig writerConfig = new DataWriterConfig();
                    // The writer config is filled field by field instead of from the deployment
                    // config. No database name is set, so tables are resolved against the single
                    // connected database through the tenant-aware transformer.
                    writerConfig.setDatabaseType(getConfiguration().getDatabaseType());
                    writerConfig.setSrcDatabaseName(srcDatabase);
                    writerConfig.setTenantId(getConfiguration().getTenantId());
                    SchemaNameTransformer schemaTransformer = new SchemaNameTransformer(writerConfig.getDatabaseType(), writerConfig.getTenantId(), writerConfig.getSrcDatabaseName());
                    writerConfig.setTableTransformerLocator(new DataWriterTableTransformerLocatorImpl(writerConfig));
                    DataWriter writer = new DatabaseDataWriter(conn, writerConfig);
                    DataReaderConfig readerConfig = new DataReaderConfig();
                    readerConfig.setDatabaseName(srcDatabase);
                    readerConfig.setTableNameFilter(new CompoundFilter<>(
                            new SpecialCaseFilter(), // to skip the tables
                            // that should not be
                            // reset
                            new ExistentTableFilter(conn, schemaTransformer)));
                    DataReader reader = new BinFileDataReader(readerConfig, new File(_sourceFolder));
                    DbDataManager.transferAllData(reader, writer, progress);
                    ++progress._phase;
                }
            } finally {
                DBUtils.closeConnection(conn);
            }
        } catch (Throwable e) {
            throw new DeploymentException(e.getMessage(), e);
        }
    }

    private void importOneToOneDatabase()
            throws DeploymentException {
        Connection jdbcConnection = null;
        try {
            validateParameters();
            String databaseName = getConfiguration().getDatabaseName();
            jdbcConnection = getJdbcConnection(databaseName);
            BackupInfo backupInfo = new BackupInfo(new File(_sourceFolder).getParentFile());
            DataWriterConfig writerConfig = new DataWriterConfig();
            // Backup settings are loaded first and deployment settings second.
            writerConfig.loadFromBackupConfig(backupInfo);
            writerConfig.loadFromDeploymentConfig(getConfiguration());
            writerConfig.setTableTransformerLocator(new DataWriterTableTransformerLocatorImpl(writerConfig));
            DatabaseDataWriter writer = new DatabaseDataWriter(jdbcConnection, writerConfig);

            DataReaderConfig readerConfig = new DataReaderConfig();
            readerConfig.loadFromBackupConfig(backupInfo);
            // A null source database name is passed to the transformer, unlike the other paths,
            // where the source database or schema is known.
            SchemaNameTransformer schemaTransformer = new SchemaNameTransformer(writerConfig.getDatabaseType(), writerConfig.getTenantId(), null);

            readerConfig.setTableNameFilter(new CompoundFilter<>(
                    new SpecialCaseFilter(), // to skip the tables that should
                    // not be reset
                    new DynamicTableFilter(),
                    new ExistentTableFilter(jdbcConnection, schemaTransformer)));

            DataReader reader = new BinFileDataReader(readerConfig, new File(_sourceFolder));
            // The no-argument adapter treats the whole import as a single phase, so progress maps
            // one to one onto the command.
            DbDataManager.transferAllData(reader, writer, new EventProcessorAdapter());
        } catch (Throwable ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } finally {
            DBUtils.closeConnection(jdbcConnection);
        }
    }

    /**
     * Returns a one-element list with the backup's database name for a non-MySQL backup, and the
     * backup's dynamic databases for a MySQL one.
     */
    private List<String> getBackupDynamicDatabasList()
            throws IOException {
        List<String> result = new ArrayList<>();
        BackupInfo backupInfo = new BackupInfo(new File(_sourceFolder).getParentFile());
        if (!isMySQL(backupInfo.getDatabaseType())) {
            result.add(backupInfo.getDatabaseName());
        } else {
            result.addAll(Arrays.asList(backupInfo.getDynamicDatabases()));
        }
        return result;
    }

    /**
     * Compares with equalsIgnoreCase, so a null type counts as not MySQL.
     */
    private boolean isMySQL(String srcDbType) {
        return "mysql".equalsIgnoreCase(srcDbType);
    }

    /**
     * Keeps everything from the first underscore on and puts newTenantId in front of it.
     * "abc_data" with "t9" gives "t9_data". With no underscore, or an underscore at index 0, the
     * result is just newTenantId. StringUtils.indexOf returns -1 for null input.
     */
    private String replaceTenantId(String tenantString, String newTenantId) {
        String suffix = null;
        int suffixIndex = StringUtils.indexOf(tenantString, "_");
        if (suffixIndex > 0) {
            suffix = tenantString.substring(suffixIndex);
        }
        String result = newTenantId;
        if (null != suffix) {
            result = result + suffix;
        }

        return result;
    }

    private void validateParameters()
            throws DeploymentException {
        // Rejects a null or empty folder first, then anything that is not an existing directory.
        if (StringUtils.isEmpty(_sourceFolder)) {
            throw new DeploymentException("The source folder is not defined");
        }
        File destFolder = new File(_sourceFolder);
        if (!destFolder.isDirectory()) {
            throw new DeploymentException("the source folder '" + _sourceFolder + "' is not a valid folder");
        }
    }

    /**
     * Maps progress from each DbDataManager transfer onto the whole command. _phases is the number
     * of transfers, and _phase is the 1-based index of the current one, which the import loops
     * increment directly.
     */
    private class EventProcessorAdapter implements ProgressListener {

        private int _phases;
        private int _phase;

        /**
         * Single-phase form used when only one transfer runs.
         */
        EventProcessorAdapter() {
            _phases = 1;
            _phase = 1;
        }

        EventProcessorAdapter(int phases) {
            _phases = phases;
            _phase = 1;
        }

        @Override
        public void handleProgressEvent(ProgressEvent e) {
            float completion = e.getProgress() / 100.0f;
            // Scales one transfer's percentage into overall progress. For example, progress 50
            // with 4 phases in phase 2 gives (1 + 0.5) / 4 = 0.375.
            completion = (_phase - 1 + completion) / _phases;
            DeploymentEventCommandProgressUpdated event = new DeploymentEventCommandProgressUpdated(CmdDynamicDbDataImport.this, completion);
            EventProcessor.getInstance().process(event);
            // Cancellation requested by any handler of the command-level event is copied back onto
            // the transfer's event.
            if (event.isCancelRequested()) {
                e.setCancelRequested(true);
            }
        }

    }

    /**
     * Keeps reader tables only when the matching writer-side table is found in the destination.
     * The name list is read once, when the filter is built, and matching uses List.contains, so
     * case must match exactly what DbConstraintManager returned.
     */
    private class ExistentTableFilter implements Filter<String> {

        private List<String> _existentTableList;
        private SchemaNameTransformer _schemaNameTransformer;

        ExistentTableFilter(Connection conn, SchemaNameTransformer schemaTransformer) throws SQLException {
            _schemaNameTransformer = schemaTransformer;
            _existentTableList = new DbConstraintManager(conn).getTableNames();
        }

        /**
         *
         * @param readerFullTableName is the full name of the table at the reader
         * side which may contain database name in MySQL
         * @return whether the corresponding writer table exists in the destination
         * database or not
         */
        @Override
        public boolean accept(String readerFullTableName) {
            return _existentTableList.contains(getWriterTableName(readerFullTableName));
        }

        /**
         * Splits at the first dot into schema and table. A name with no dot gives a null schema to
         * the transformer. If the transformer returns null, the bare table name is used. For
         * example, "src.users" becomes "x.users" when the transformer maps "src" to "x".
         */
        private String getWriterTableName(String readerFullTableName) {
            String schemaName = null;
            String tableName = readerFullTableName;
            if (StringUtils.contains(readerFullTableName, ".")) {
                schemaName = StringUtils.substringBefore(readerFullTableName, ".");
                tableName = StringUtils.substringAfter(readerFullTableName, ".");
            }
            String result = tableName;
            String writerSchema = _schemaNameTransformer.transform(schemaName);
            if (null != writerSchema) {
                result = writerSchema + "." + tableName;
            }
            return result;
        }
    }

}
