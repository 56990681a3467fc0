/*
 * Works out the next free "fpdb" name prefix by scanning the names already present on the database
 * server. execute first opens one administrator connection to read the database list (except on
 * Oracle) and the user list. Then, when the SQL provider offers schema-list SQL, it opens one
 * connection per database to collect schema names. getMaxPrefixIndex reduces each name list to the
 * highest number found after "fpdb". formNextPrexif turns that maximum plus one into a zero-padded
 * prefix, which is stored under the "results" key. A static block registers an instance with the
 * command factory when the class is initialized.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * This command generates next schema prefix.<br>
 * For example, if the following schaemas existing in database
 * <ul>
 * <li>fpdb001_xxx
 * <li>fpdb00x_yyy
 * <li>fpdb008_zzz
 * </ul>
 * <p>
 * The maximum index is 8, next schema prefix is fpdb009.
 *
 * @see DeploymentCommand
 */
public class CmdGenerateNextSchemaPrefix extends DatabaseDeploymentCommand
{
    /**
     * Index used when no name yields a positive number, so an empty server produces "fpdb001".
     */
    private static final int START_INDEX = 1;

    /**
     * May be injected through setSqlProvider; if it is still null when execute runs, it is created
     * from the configured database type and then kept for later runs of the same instance.
     */
    private SqlProvider _sqlProvider;

    /**
     * @see com.lorlarix.footprints.infrastructure.deployment.
     *      framework.api.command.DatabaseDeploymentCommand
     *      #setSqlProvider
     *      (com.lorlarix.footprints.infrastructure.deployment.
     *      database.SqlProvider)
     */
    @Override
    public void setSqlProvider(SqlProvider sqlProvider)
    {
        _sqlProvider = sqlProvider;
    }

    /**
     * @see com.lorlarix.footprints.infrastructure.deployment.
     *      framework.api.command.DeploymentCommand
     *      #setParameters
     *      (java.util.Map)
     */
    @Override
    public void setParameters(Map<String, Object> parameters)
            throws DeploymentException
    {
        // Parameters are ignored; everything this command needs comes from the deployment
        // configuration.
        NopUtils.unused(parameters);
    }

    /**
     * @see com.lorlarix.footprints.infrastructure.deployment.
     *      framework.api.command.DeploymentCommand
     *      #execute
     *      ()
     */
    @Override
    public void execute() throws DeploymentException
    {
        try
        {
            Connection conn = null;
            // databaseList starts as an empty list rather than null, so on Oracle the per-database
            // schema loop is skipped and that list contributes 0 to the maximum. userList and
            // schemaList stay null when they are not filled, which getMaxPrefixIndex also treats
            // as 0.
            List<String> databaseList = new ArrayList<String>();
            List<String> userList     = null;
            List<String> schemaList   = null;

            DeploymentConfiguration config = getConfiguration();

            try
            {
                if (_sqlProvider == null) {
                    _sqlProvider = SqlProviderFactory.getSqlProvider(
                            config.getDatabaseType());
                }

                // The DBMS-level admin connection is used for both the database and user queries,
                // and it is closed before any per-database connection is opened.
                conn = DBUtils.getDBMSAdminConnection(config);

                StatementExecutorImpl executor = new StatementExecutorImpl(
                                                     conn, getTimeout());

                // The comparison ignores case, so "Oracle" and "ORACLE" also skip the database
                // list.
                if (!StringUtils.equalsIgnoreCase(config.getDatabaseType(), "oracle"))
                {
                    databaseList = executor.getDatabaseList(
                                       true, this._sqlProvider);
                }

                userList = executor.getUserList(_sqlProvider);
            }
            finally
            {
                DBUtils.closeConnection(conn);
            }

            //get schema list for each database (except oracle)
            if (StringUtils.isNotEmpty(_sqlProvider.getSchemaListSQL()) &&
                    CollectionUtils.isNotEmpty(databaseList))
            {
                // Schema names exist per database, so each database is visited with its own
                // connection. The connection string is built from the configured host, port and
                // admin parameters plus that database's name.
                schemaList = new ArrayList<String>();

                for (String dbName : databaseList)
                {
                    // Reset so the finally block closes only the connection opened in this
                    // iteration. A failure on any single database ends the whole command through
                    // the outer catch.
                    conn = null;

                    try
                    {
                        String connectionString = DBUtils.makeConnectionString(
                            config.getDatabaseType(),
                            config.getDatabaseHost(),
                            config.getDatabasePort(),
                            dbName,
                            config.getAdminConnectionParams());

                        conn = DBUtils.getApplicationAdminConnection(
                                    config.getDatabaseType(),
                                    config.getAdminDatabaseUser(),
                                    config.getAdminDatabasePassword(),
                                    connectionString,
                                    config.getMySQLConnectorPath());

                        StatementExecutorImpl executor = new StatementExecutorImpl(
                                                             conn, getTimeout());

                        schemaList.addAll(executor.getSchemaList(_sqlProvider));
                    }
                    finally
                    {
                        DBUtils.closeConnection(conn);
                    }
                }
            }

            // Databases, users and schemas share one numbering space. For example, databases
            // fpdb003_a, users FPDB012 and no schemas give 12.
            int maxIndex = Math.max(getMaxPrefixIndex(databaseList),
                                    getMaxPrefixIndex(userList));

            maxIndex = Math.max(maxIndex,
                                getMaxPrefixIndex(schemaList));

            int nextIndex = START_INDEX;

            // A maximum of 0 means no name carried a usable positive index, so counting starts at
            // START_INDEX instead of at 0 + 1.
            if (maxIndex > 0)
            {
                nextIndex = maxIndex + 1;
            }

            setResult("results",
                      formNextPrexif(nextIndex));
        }
        catch (Throwable ex)
        {
            // Any Throwable, including runtime errors and errors from closing connections, is
            // rethrown as a DeploymentException carrying the same message.
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    /**
     * @see com.lorlarix.footprints.infrastructure.
     *      deployment.framework.
     *      DeploymentCommandFactory
     *      #createDeployCommand
     *      ()
     */
    @Override
    public DeploymentCommand createDeployCommand()
    {
        // Returns a separate instance each time, so a provider set on one command does not leak
        // into the registered instance.
        return new CmdGenerateNextSchemaPrefix();
    }

    /**
     * Returns the largest number following "fpdb" across the names, or 0 for a null or empty list
     * or when no name matches. For example, "FPDB008_zzz" lowercases to "fpdb008_zzz", the text
     * after "fpdb" is "008_zzz", cutting at "_" leaves "008", and that parses to 8.
     */
    private int getMaxPrefixIndex(List<String> nameList)
    {
        if (CollectionUtils.isEmpty(nameList))
        {
            return 0;
        }

        int max = 0;

        for (String name : nameList)
        {
            String nameLowercase = StringUtils.lowerCase(name);

            // The name was lowercased first, so the prefix match ignores case.
            if (nameLowercase.startsWith("fpdb"))
            {
                String indexString = StringUtils.substringAfter(nameLowercase,
                                        "fpdb");

                // Only the text before the first underscore is parsed; a name with no underscore,
                // such as "fpdb012", uses everything after the prefix.
                if (StringUtils.contains(indexString, "_"))
                {
                    indexString = StringUtils.substringBefore(indexString, "_");
                }

                // NumberUtils.toInt returns 0 for text that is not a plain integer, such as "00x"
                // or an empty string, so such names never raise the maximum.
                max = Math.max(max, NumberUtils.toInt(indexString));
            }
        }

        return max;
    }

    /**
     * Pads the index to at least three digits: 9 gives "fpdb009". Indexes of 1000 or more are not
     * truncated, so 1000 gives "fpdb1000".
     */
    private String formNextPrexif(int nextIndex)
    {
        Formatter formatter = new Formatter();

        try
        {
            return formatter.format("%s%03d",
                                    "fpdb",
                                    nextIndex).toString();
        }
        finally
        {
            formatter.close();
        }
    }

    static
    {
        // Registration happens only when this class is initialized, under its fully qualified
        // class name.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl()
                .register(CmdGenerateNextSchemaPrefix.class.getName(),
                          new CmdGenerateNextSchemaPrefix());
    }
}
