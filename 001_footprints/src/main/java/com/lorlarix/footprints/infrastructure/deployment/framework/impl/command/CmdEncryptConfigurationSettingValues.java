/*
 * Encrypts, in one database transaction, every stored string value of a single configuration
 * setting. execute adds the deployment folder to the thread's context class loader and builds a
 * Spring context. It opens an admin JDBC connection with auto-commit off and finds the category id
 * from the category and area names, then the setting id from the setting name within that
 * category. It then rewrites each value row's string_val with its EncryptionUtils.encrypt result.
 * Any failure rolls the transaction back and surfaces as a DeploymentException, and the reader,
 * connection and Spring context are released in finally.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.InfrastructureSpringContext;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * <p>
 *  This command is used to encrypt the values of configuration setting. You can use this command
 *  to encrypt all values of a configuration setting.
 * </p>
 */
public class CmdEncryptConfigurationSettingValues extends DatabaseDeploymentCommand
{
    /**
     * Used only for debug messages when a rollback or a reader close fails during execute.
     */
    private static final Log LOG = LogFactory.getLog();

    /**
     * These names are joined into the SQL text of the query and update builders, where every table
     * name gets a "schema." prefix when _schema is set.
     */
    private static final String COLUMN_SETTING_ID = "cfg_setting_id"; //$NON-NLS-1$
    private static final String TABLE_SETTING = "cfg_setting"; //$NON-NLS-1$
    private static final String COLUMN_SETTING_CONST = "cfg_setting_const"; //$NON-NLS-1$
    private static final String TABLE_SETTING_VAL = "cfg_setting_val"; //$NON-NLS-1$
    private static final String COLUMN_SETTING_VAL_ID = "cfg_setting_val_id"; //$NON-NLS-1$
    /**
     * Column holding the setting value that is read and then overwritten with its encrypted form.
     */
    private static final String STRING_VAL = "string_val"; //$NON-NLS-1$
    private static final String COLUMN_CONFIGURATION_CATEGORY_NAME = "cfg_ctgy_type_name"; //$NON-NLS-1$
    private static final String TABLE_CONFIGURATION_CATEGORY = "cfg_ctgy"; //$NON-NLS-1$
    private static final String COLUMN_CONFIGURATION_CATEGORY_ID = "cfg_ctgy_id"; //$NON-NLS-1$
    private static final String COLUMN_CONFIGURATION_AREA_NAME = "cfg_area_type_name"; //$NON-NLS-1$


    /**
     * Database schema the configuration tables are stored in.
     */
    private String _schema = null;
    
    /**
     * Null means every generated statement uses unqualified table names.
     */
    public String getSchema()
    {
        return _schema;
    }

    public void setSchema(String schema)
    {
        this._schema = schema;
    }

    /**
     * Matched against cfg_setting_const in the setting lookup; setParameters replaces this default
     * with whatever the map holds, null included.
     */
    private String _settingName = ""; //$NON-NLS-1$
    
    /** Top-level category of the configuration setting **/
    private String _categoryName;
    
    /** Section/subcategory of the configuration setting. **/
    private String _areaName;
    
    /** Location of the folder which contains all jars of the deployed system. **/
    private String _deploymentPath;
    
    /**
     * Either injected through setSqlProvider or, if still null when execute runs, looked up from
     * the configured database type.
     */
    private SqlProvider _sqlProvider;
    /**
     * Cached by getJdbcConnection and replaced only when null or closed.
     */
    private Connection _jdbcConnection;
    /**
     * Created at the start of execute and closed in its finally block.
     */
    private ClassPathXmlApplicationContext _springContext;

    /**
     * When the class is initialised, an instance is registered with the command factory under the
     * fully qualified class name.
     */
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
                CmdEncryptConfigurationSettingValues.class.getName(), new CmdEncryptConfigurationSettingValues());
    }

    /**
     * Gets the name of the configuration setting which its values should be encrypted.
     * 
     * @return the name of the configuration setting.
     */
    public String getSettingName()
    {
        return _settingName;
    }

    /**
     * Sets the name of the configuration setting.
     * 
     * @param settingName The name of the configuration setting.
     */
    public void setSettingName(String settingName)
    {
        this._settingName = settingName;
    }

    
    /**
     * Returns the category name. 
     * 
     * @return The category name. 
     */
    public String getCategoryName()
    {
        return _categoryName;
    }

    /**
     * Sets the category name.
     * 
     * @param categoryName The name of the configuration category.
     * 
     */
    public void setCategoryName(String categoryName)
    {
        this._categoryName = categoryName;
    }

    
    /**
     * Returns the area name of the configuration setting. 
     * 
     * @return The area name of the configuration setting. 
     */
    public String getAreaName()
    {
        return _areaName;
    }

    /**
     * Sets the area name of the configuration setting.  
     * 
     * @param areaName The area name of the configuration setting.
     */
    public void setAreaName(String areaName)
    {
        this._areaName = areaName;
    }
    
    /**
     * Sets the path where the system is deployed. All jars of the system must be stored in this folder.
     * 
     * @param deploymentPath The path where the system is deployed
     */
    public void setDeploymentPath(String deploymentPath)
    {
        this._deploymentPath = deploymentPath;        
    }
    
    
    /**
     * Returns a new instance with every field at its default, so parameters set on one instance do
     * not leak into another.
     */
    @Override
    public DeploymentCommand createDeployCommand()
    {
        return new CmdEncryptConfigurationSettingValues();
    }

    /**
     * Missing keys yield null for name, category, area and deployment path; the schema is changed
     * only when fp_schema is present, so a value set earlier through setSchema survives otherwise.
     * A non-String value fails with ClassCastException.
     */
    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        setSettingName((String) parameters.get("setting_name")); //$NON-NLS-1$
        setCategoryName((String) parameters.get("category_name")); //$NON-NLS-1$
        setAreaName((String) parameters.get("area_name")); //$NON-NLS-1$
        setDeploymentPath((String) parameters.get("deployment_path")); //$NON-NLS-1$
        if (parameters.get("fp_schema") != null) //$NON-NLS-1$
            setSchema((String) parameters.get("fp_schema")); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * Sets the SqlProvider.
     * 
     * @param sqlProvider the sqlProvider to set
     */
    @Override
    public void setSqlProvider(SqlProvider sqlProvider)
    {
        this._sqlProvider = sqlProvider;
    }

    @Override
    public void execute() throws DeploymentException
    {
        Connection conn = null;
        StatementReader statementReader = null;
        try
        {
            // Runs before the Spring context is built, so the deployment folder is already on the
            // context class loader when the context loads.
            addDeploymentPathToClasspath();

            initializeSpringContext();

            conn = getJdbcConnection();

            // The factory lookup is only a fallback when no provider was injected.
            if (_sqlProvider == null)
                _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
            
            // All updates stay in one transaction and become visible only at the commit after the
            // last row, so a failure midway leaves no row half-converted.
            conn.setAutoCommit(false);
            
            StatementExecutor executor = new StatementExecutorImpl(conn, this.getTimeout());
            
            // The helper returns 0 both when no row matches and when the id column is SQL NULL, so
            // 0 is treated as not found.
            Long configurationCategoryId = getConfigurationCategoryIdFromTable(executor);
            if (configurationCategoryId == null || configurationCategoryId == 0L)
            {
                // This DeploymentException is itself caught by the catch block below, which rolls
                // back again and rethrows a new exception carrying the same message.
                conn.rollback();
                throw new DeploymentException("Setting Category with name (" + this.getCategoryName() + ") can not be found.");
            }
            
            // Passing the category id limits the match to that category, so a setting with the
            // same constant name in another category is not touched.
            Long settingId = getSettingIdFromTable(executor, configurationCategoryId);
                    
            if (settingId == null || settingId == 0L)
            {
                conn.rollback();
                throw new DeploymentException("Setting with name (" + this.getSettingName() + ") can not be found.");
            }
            
            // The reader stays open while updates run on the same connection and is closed in
            // finally.
            statementReader = getSettingValuesForSettingId(executor, settingId);
            ResultSet resultSet = null;
            
            // Each row is encrypted from its current string_val and written back by its
            // cfg_setting_val_id.
            while ((resultSet = statementReader.fetch()) != null)
            {
                String unencodedString = resultSet.getString(STRING_VAL);
                String encodedString = EncryptionUtils.encrypt(unencodedString);
                String updateSql = generateUpdateSql();

                executor.executeStatement(updateSql, new DbField[] { 
                        DbFieldFactory.newField(DbFieldType.STRING, encodedString),
                        DbFieldFactory.newField(DbFieldType.LONG, resultSet.getLong(COLUMN_SETTING_VAL_ID))});
            }
            
            conn.commit();
        }
        catch (Throwable ex)
        {
            // Every Throwable, including the not-found exceptions above, ends up here; a failed
            // rollback is only logged at debug level so that the original message is still thrown.
            if (conn != null)
            {
                try
                {
                    conn.rollback();
                }
                catch (SQLException rollbackEx)
                {
                    LOG.debug("Could not roll back transaction. Details: " + rollbackEx.getMessage());
                }
            }
            // Only the message is kept; the original exception is not chained as the cause.
            throw new DeploymentException(ex.getMessage());
        }
        finally
        {
            // The reader is closed before the connection it reads from, and the Spring context is
            // closed last.
            if (statementReader != null)
            {
                try
                {
                    statementReader.close();
                }
                catch (SQLException ex)
                {
                    LOG.debug("Could not close statement. Details: " + ex.getMessage());
                }
            }
            DBUtils.closeConnection(conn);
            closeSpringContext();
        }
    }

    /**
     * Loads encryptioninitializationtool-beans.xml through InfrastructureSpringContext and keeps
     * the context so closeSpringContext can release it.
     */
    private void initializeSpringContext() throws IOException
    {
        // Initialize Spring ...
        String contextConfig = "encryptioninitializationtool-beans.xml";
        _springContext = InfrastructureSpringContext.createContext(contextConfig);
    }

    /**
     * Does nothing if the context was never created, for example when adding the deployment path
     * failed first.
     */
    private void closeSpringContext()
    {
        if (null != _springContext)
        {
            _springContext.close();
        }
    }

    /**
     * Converts the folder to a URL, for example an existing directory /opt/app gives
     * file:/opt/app/, and compares it case-insensitively with the current loader's URLs before
     * adding anything.
     */
    private void addDeploymentPathToClasspath() throws IOException
    {
        File deploymentPathDirectory = new File(_deploymentPath);
        URL deploymentPathUrl = deploymentPathDirectory.toURI().toURL();

        // The folder is added through the thread's context class loader, where the Spring context
        // looks up its files (on Java 9 and later the system class loader is no URLClassLoader).
        // A null deployment path fails earlier, when new File throws NullPointerException.
        ClassLoader sysLoader = Thread.currentThread().getContextClassLoader();
        // Only the current loader's own URLs are checked. After a first run installs a loader
        // holding just the deployment URL, a second run on the same thread finds that URL and
        // returns early.
        URL[] urls = sysLoader instanceof URLClassLoader ? ((URLClassLoader) sysLoader).getURLs() : new URL[0];
        for (URL url : urls)
        {
            if (StringUtils.equalsIgnoreCase(url.toString(), deploymentPathUrl.toString()))
            {
                return;
            }
        }

        try
        {
            // The new loader delegates to the previous one as its parent, so classes already
            // visible stay visible; any failure becomes an IOException without its cause.
            Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { deploymentPathUrl }, sysLoader));
        }
        catch (Throwable t)
        {
            throw new IOException("Error, could not add URL to system classloader");
        }
    }

    /**
     * The first placeholder takes the encrypted value and the second the value id, matching the
     * field order used in execute.
     */
    private String generateUpdateSql()
    {
        String updateSQL;
        if (this._schema == null)
        {
            updateSQL = "UPDATE " + TABLE_SETTING_VAL + " SET " + STRING_VAL + "=? WHERE " + COLUMN_SETTING_VAL_ID + " = ?";
        }
        else
        {
            updateSQL = "UPDATE " + this._schema + "." + TABLE_SETTING_VAL + " SET " + STRING_VAL + "=? WHERE " + COLUMN_SETTING_VAL_ID
                    + " = ?";
        }
        return updateSQL;
    }

    /**
     * Looks up the category by both category name and area name and returns the id from the first
     * row, or 0 if there is none.
     */
    private Long getConfigurationCategoryIdFromTable(StatementExecutor executor) throws Exception
    {
        String settingIdSql;
        if (_schema == null)
        {
            settingIdSql = "select " + COLUMN_CONFIGURATION_CATEGORY_ID + " from " + TABLE_CONFIGURATION_CATEGORY + " where " + COLUMN_CONFIGURATION_CATEGORY_NAME + " = ? AND " + COLUMN_CONFIGURATION_AREA_NAME + " = ?";
        }
        else
        {
            settingIdSql = "select " + COLUMN_CONFIGURATION_CATEGORY_ID + " from " + this._schema + "." + TABLE_CONFIGURATION_CATEGORY
            + " where " + COLUMN_CONFIGURATION_CATEGORY_NAME + " = ? AND " + COLUMN_CONFIGURATION_AREA_NAME + " = ?";
        }

        StatementReader reader = executor.executeReader(settingIdSql,
                new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, this.getCategoryName()),
                        DbFieldFactory.newField(DbFieldType.STRING, this.getAreaName())});

        // Only the first row is read. With no ORDER BY, which row comes first is up to the
        // database when several categories match.
        ResultSet resultSet = reader.fetch();
        Long res;
        if (resultSet == null)
        {
            res = 0L;
        }
        else
        {
            res = resultSet.getLong(1);
        }
        
        // The result set and reader are closed before returning, so each lookup's cursor is
        // released before the next statement runs.
        if (resultSet != null)
            resultSet.close();
        reader.close();
        
        return res;
    }
    
    /**
     * Follows the same pattern as the category lookup, matching the setting constant plus the
     * category id; the result is 0 when no row matches.
     */
    private Long getSettingIdFromTable(StatementExecutor executor, Long configurationCategoryId) throws Exception
    {
        String settingIdSql;
        if (_schema == null)
        {
            settingIdSql = "select " + COLUMN_SETTING_ID + " from " + TABLE_SETTING + " where " + COLUMN_SETTING_CONST + " = ? AND " + COLUMN_CONFIGURATION_CATEGORY_ID + " = ?";
        }
        else
        {
            settingIdSql = "select " + COLUMN_SETTING_ID + " from " + this._schema + "." + TABLE_SETTING + " where " + COLUMN_SETTING_CONST
                    + " = ? AND " + COLUMN_CONFIGURATION_CATEGORY_ID + " = ?";
        }
        
        StatementReader reader = executor.executeReader(settingIdSql,
                new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, this.getSettingName()),
                        DbFieldFactory.newField(DbFieldType.LONG, configurationCategoryId)});

        ResultSet resultSet = reader.fetch();
        Long res;
        if (resultSet == null)
        {
            res = 0L;
        }
        else
        {
            res = resultSet.getLong(1);
        }
        
        if (resultSet != null)
            resultSet.close();
        reader.close();
        
        return res;
    }

    /**
     * Opens a new application admin connection from the deployment configuration only when no
     * usable cached one exists.
     */
    private Connection getJdbcConnection() throws DeploymentException, SQLException
    {
        if (_jdbcConnection == null || _jdbcConnection.isClosed())
        {
            _jdbcConnection = DBUtils.getApplicationAdminConnection(getConfiguration());
        }
        return _jdbcConnection;
    }
    
    /**
     * Returns an open reader over the id and string_val of every value row of the setting; the
     * caller must close it.
     */
    private StatementReader getSettingValuesForSettingId(StatementExecutor executor, Long settingId) throws Exception
    {
        String settingValueIdSql;
        if (_schema == null)
        {
            settingValueIdSql = "select " + COLUMN_SETTING_VAL_ID + ", " + STRING_VAL + " from " + TABLE_SETTING_VAL + " where " + COLUMN_SETTING_ID + " = ?";
        }
        else
        {
            settingValueIdSql = "select " + COLUMN_SETTING_VAL_ID + ", " + STRING_VAL + " from " + this._schema + "." + TABLE_SETTING_VAL + " where " + COLUMN_SETTING_ID
                    + " = ?";
        }

        return executor.executeReader(settingValueIdSql,
                new DbField[] { DbFieldFactory.newField(DbFieldType.LONG, settingId) });
    }
}
