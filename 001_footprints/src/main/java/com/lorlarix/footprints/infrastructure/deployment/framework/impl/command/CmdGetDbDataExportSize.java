/*
 * Computes the total size of the data that an export of the backup databases would cover, without
 * exporting anything. For each database from getBackupDatabaseList, it opens a JDBC connection and
 * lists the table names through a DatabaseDataReader that uses a SpecialCaseFilter on table names.
 * It then asks the SQL provider for each table's size. The sizes are summed into a long and stored
 * as a decimal string under OUTPUT_KEY.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DatabaseDataReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.SpecialCaseFilter;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.sql.Connection;
import java.util.List;

/**
 * The command to get the database data export size.
 *
 * @see DeploymentCommand
 */
public class CmdGetDbDataExportSize extends CmdDbDataExport
{
    public static final String OUTPUT_KEY = "results";

    @Override
    public void execute() throws DeploymentException
    {
        try
        {
            // A long accumulator, so sums of large table sizes do not overflow an int.
            long             exportDataSize = 0;
            Connection       conn           = null;
            List<String>     databaseList   = this.getBackupDatabaseList();

            for (String database : databaseList)
            {
                try
                {
                    // One connection per database; the finally block closes it before the next
                    // database is processed.
                    conn = getJdbcConnection(database);

                    DataReaderConfig readerConfig = new DataReaderConfig();

                    // Only tables that pass this filter are counted, so the size matches the table
                    // set the reader reports.
                    readerConfig.setTableNameFilter(new SpecialCaseFilter());

                    DataReader reader = new DatabaseDataReader(conn, readerConfig);

                    SqlProvider provider = this.getSqlProvider();
                    // The provider is given an executor bound to the current database's
                    // connection, so each getTableSize call runs against the database being
                    // measured.
                    provider.setStatementExecutor(new StatementExecutorImpl(conn));

                    for (String fullTableName : reader.getTableNames())
                    {
                        exportDataSize += provider.getTableSize(fullTableName);
                    }
                }
                finally
                {
                    DBUtils.closeConnection(conn);
                }
            }

            // With an empty database list, nothing is added and the result is "0".
            this.setResult(OUTPUT_KEY, Long.toString(exportDataSize));
        }
        catch (Throwable e)
        {
            // Any failure on any database aborts the whole calculation; no partial total is
            // stored.
            throw new DeploymentException(e.getMessage(), e);
        }
    }

    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
            CmdGetDbDataExportSize.class.getName(), new CmdGetDbDataExportSize());
    }
}
