package com.lorlarix.footprints.infrastructure.utility.common;

import com.lorlarix.footprints.infrastructure.deployment.database.DatabaseType;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for handling databases.
 */
public final class DBUtils
{
    /**
     * Default Constructor.
     */
    protected DBUtils()
    {
        super();
    }

    /**
     * Closes connection; ignores <code>null</code> references.
     * @param conn The <code>Connection</code> to close.
     * @throws DeploymentException wraps <code>SQLException</code>
     */
    public static void closeConnection(Connection conn) throws DeploymentException {

        // Ignore null objects
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException ex)
            {
                // The SQLException's message and the exception itself are kept, so callers see the
                // driver's error text and its stack.
                throw new DeploymentException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Creates a database connection to the target application database using
     * the application admin credentials from the configuration.
     * @param deploymentConfiguration deployment configuration
     * @return connection object
     * @throws DeploymentException if encounter a problem
     */
    public static Connection getApplicationAdminConnection(
        DeploymentConfiguration deploymentConfiguration)
        throws DeploymentException
    {
        // Uses the application admin user against the application connection string, with its
        // parameters as configured.
        return getApplicationAdminConnection(
            deploymentConfiguration.getDatabaseType(),
            deploymentConfiguration.getDatabaseApplicationAdminUser(),
            deploymentConfiguration.getDatabaseApplicationAdminPassword(),
            deploymentConfiguration.getConnectionString(),
            deploymentConfiguration.getMySQLConnectorPath());
    }

    /**
     * Returns a connection to the admin connection string (with the application
     * connection parameters) using the application admin credentials.
     * @param deploymentConfiguration deployment configuration
     * @return connection object
     * @throws DeploymentException when connection cannot be established
     */
    public static Connection getApplicationAdminConnectionOnSystemDatabase(
        DeploymentConfiguration deploymentConfiguration)
        throws DeploymentException
    {
        String connectionString;

        // Host, port and database come from the admin connection string; only its parameter part
        // is replaced with the application connection parameters. A null admin string stays null.
        connectionString = ConnectionStringHandler.replaceParams(deploymentConfiguration.getAdminConnectionString(), deploymentConfiguration.getConnectionParameters());

        return getApplicationAdminConnection(
            deploymentConfiguration.getDatabaseType(),
            deploymentConfiguration.getDatabaseApplicationAdminUser(),
            deploymentConfiguration.getDatabaseApplicationAdminPassword(),
            connectionString,
            deploymentConfiguration.getMySQLConnectorPath());
    }

    /**
     * Connects with an explicit type, credentials and URL. The type is matched case-insensitively
     * against mysql, sqlserver, oracle and postgres. mySQLConnectorPath is only read for MySQL.
     */
    public static Connection getApplicationAdminConnection(
        String databaseType,
        String username,
        String password,
        String connectionString,
        String mySQLConnectorPath)
        throws DeploymentException
    {
        Connection conn = null;

        String finalConnectionString = connectionString;

        try
        {
            //
            // load JDBC driver
            //
            // MySQL
            //
            if ("mysql".equalsIgnoreCase(databaseType)) {
                // A configured connector path takes precedence: the jar gets its own class loader.
                // With no path, the MySQL driver must be on the classpath.
                if (mySQLConnectorPath != null) {
                    loadMySQLDriver(mySQLConnectorPath);
                }
                else {
                    // Loading the driver class runs its static initializer, which registers it
                    // with DriverManager; the created instance is discarded.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                }

                // ensure there is a database name specified on the connection for MySQL
                String withoutParams = StringUtils.substringBefore(connectionString, "?");
                if (withoutParams != null && "".equals(withoutParams.substring(withoutParams.lastIndexOf("/") + 1))) {
                    finalConnectionString = withoutParams + "test" + connectionString.substring(withoutParams.length());
                }
            }

            //
            // SQL Server
            //
            if ("sqlserver".equalsIgnoreCase(databaseType)) {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            }

            //
            // Oracle
            //
            if ("oracle".equalsIgnoreCase(databaseType)) {
                Class.forName("oracle.jdbc.OracleDriver").newInstance();

            }

            //
            // Postgres
            //
            if ("postgres".equalsIgnoreCase(databaseType)) {
                Class.forName("org.postgresql.Driver").newInstance();

            }

            //
            // Attempt to get connection.
            //
            if (username == null) {
                // Types other than the four above load no driver, so the connection relies on a
                // driver already registered with DriverManager. With no username only the URL is
                // passed and password is ignored.
                conn = DriverManager.getConnection(finalConnectionString);
            }
            else {
                conn =
                    DriverManager.getConnection(finalConnectionString, username, password);
            }

        }
        catch (SQLException ex)
        {
            // Every checked failure from driver loading or connecting is rethrown as
            // DeploymentException, with the original as cause.
            throw new DeploymentException(ex.getMessage(),ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new DeploymentException(ex.getMessage(),ex);
        }
        catch (InstantiationException ex)
        {
            throw new DeploymentException(ex.getMessage(),ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new DeploymentException(ex.getMessage(),ex);
        }
        catch (MalformedURLException ex)
        {
            throw new DeploymentException(ex.getMessage(),ex);
        }

        // DriverManager throws instead of returning null, so a normal return carries an open
        // connection that the caller must close.
        return conn;
    }

    /**
     * Returns DBMS admin user connection.
     * @param deploymentConfiguration deployment configuration
     * @return connection to DBMS
     * @throws DeploymentException when connection cannot be established
     */
    public static Connection getDBMSAdminConnection(
        DeploymentConfiguration deploymentConfiguration) throws DeploymentException {

        // DBMS admin credentials against the admin connection string exactly as configured; its
        // parameters are not replaced.
        return getApplicationAdminConnection(
            deploymentConfiguration.getDatabaseType(),
            deploymentConfiguration.getAdminDatabaseUser(),
            deploymentConfiguration.getAdminDatabasePassword(),
            deploymentConfiguration.getAdminConnectionString(),
            deploymentConfiguration.getMySQLConnectorPath());
    }

    /**
     * Returns the application connection with DBMS admin credentials.
     * @param deploymentConfiguration deployment configuration
     * @return connection to DBMS
     * @throws DeploymentException when connection cannot be established
     */
    public static Connection getApplicationConnectionWithDBMSAdminCredentials(
        DeploymentConfiguration deploymentConfiguration) throws DeploymentException {

        String connectionString;
        // Application host, port and database, with the admin connection parameters in place of
        // the application ones.
        connectionString = ConnectionStringHandler.replaceParams(
            deploymentConfiguration.getConnectionString(), deploymentConfiguration.getAdminConnectionParams());

        return getApplicationAdminConnection(
            deploymentConfiguration.getDatabaseType(),
            deploymentConfiguration.getAdminDatabaseUser(),
            deploymentConfiguration.getAdminDatabasePassword(),
            connectionString,
            deploymentConfiguration.getMySQLConnectorPath());
    }

    /**
     * Creates JDBC-compliant database connection string.
     * @param dbType database type
     * @param host host
     * @param port db port
     * @param databaseName database name
     * @param connectionParams connection parameter with params starting symbols, ie: ?param1=value1&param2=value2 for MySQL, ;param1=value1;param2=value2 for MSSQL
     * @return complete connection string ready to be used to get db connection
     */
    public static String makeConnectionString(String dbType, String host, String port, String databaseName, String connectionParams)
    {
        return ConnectionStringHandler.makeConnectionString(dbType, host, port, databaseName, connectionParams);
    }

    private static String loadedMySQLConnectorPath;

    /**
     * Load the supplied MySQL connector jar and register it with
     * DriverManager as a dynamically-loaded driver.
     * 
     * @param pathToMySQLConnector the path to the connector on disk
     * @throws MalformedURLException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    private static synchronized void loadMySQLDriver(String pathToMySQLConnector)
        throws MalformedURLException, InstantiationException,
               IllegalAccessException,
               ClassNotFoundException,
               SQLException
    {
        if (pathToMySQLConnector.equals(loadedMySQLConnectorPath)) {
            return;
        }
        // Example: /opt/lib/connector.jar gives jar:file:/opt/lib/connector.jar!/, the root of
        // that jar.
        URL                   drv         = new URL("jar:file:" + pathToMySQLConnector + "!/");
        String                classname   = "com.mysql.jdbc.Driver";
        // Each new connector path gets its own class loader and registered driver; a path already
        // loaded is reused.
        URLClassLoader        ucl         = new URLClassLoader(new URL[] { drv });
        Driver                d           = (Driver) Class.forName(classname, true, ucl).newInstance();
        
        // DriverManager hands a driver only to callers whose class loader can see the driver's
        // class. The driver from the separate loader is therefore registered wrapped in
        // DriverShim, not directly.
        DriverManager.registerDriver(new DriverShim(d)); 
        loadedMySQLConnectorPath = pathToMySQLConnector;
    }

    /**
     * Utility class for handling database connection strings.
     */
    public static class ConnectionStringHandler
    {
        /**
         * Parameter names read from ';'-style connection strings by getParam; matching is
         * case-sensitive.
         */
        public static final String CONN_PARAM_INSTANCE ="instance";
        public static final String CONN_PARAM_DOMAIN ="domain";
        public static final String CONN_PARAM_USE_NTLMV2 ="useNTLMv2";

        /**
         * Constructs database connection string from input parameters.
         * @param dbType database type
         * @param host host
         * @param port db port
         * @param databaseName database name
         * @param connectionParams connection parameter with params starting symbols, ie: ?param1=value1&param2=value2 for MySQL, ;param1=value1;param2=value2 for MSSQL
         * @return complete connection string ready to be used to get db connection
         */
        public static String makeConnectionString(String dbType, String host, String port, String databaseName, String connectionParams)
        {
            // A null type gives a null string rather than an exception.
            if(dbType==null)
                return null;
            // Layout is prefix, //host, :port, /database, start symbol, params; Oracle uses
            // host:port:database with no '//'. E.g. mysql, db, 3306, fp, useSSL=false gives
            // <prefix>//db:3306/fp?useSSL=false; oracle, db, 1521, orcl gives
            // <prefix>db:1521:orcl.
            StringBuilder res = new StringBuilder(DatabaseType.findJdbcUrlPrefix(dbType));
            // Empty or null parts are skipped, so a missing host leaves only the prefix and
            // whatever follows it.
            if (StringUtils.isNotEmpty(host)) {
                if(dbType.equalsIgnoreCase("oracle"))
                 res.append(host);
                else
                 res.append("//" + host);
            }
            if (StringUtils.isNotEmpty(port)) {
                res.append(":" + port);
            }
            if (StringUtils.isNotEmpty(databaseName)) {
                if(dbType.equalsIgnoreCase("oracle"))
                 res.append(":" + databaseName);
                else
                 res.append("/" + databaseName);
            }
            if (StringUtils.isNotEmpty(connectionParams)) {
                // The start symbol is added here, so connectionParams is joined after '?' or ';'.
                // A null type lookup makes getParamsStartSymbol throw IllegalArgumentException.
                res.append(getParamsStartSymbol(DatabaseType.getByMatchTypePattern(dbType)) + connectionParams);
            }
            return res.toString();
        }
        
        /**
         * Returns host from connection string.
         * @param connectionString connectionString
         * @return host
         */
        public static String getHost(String connectionString) {
            
            String result = null;
            
            DatabaseType dbType = DatabaseType.getByMatchTypePattern(connectionString);
            if (dbType != null) {
                // An unrecognised type leaves the result null. The JDBC prefix is stripped so the
                // searches below start at the host.
                String connectionURL = StringUtils.substringAfter(connectionString,dbType.getJdbcUrlPrefix());
                if(dbType.equals(DatabaseType.ORACLE)){
                    // Oracle: text before the first ':', e.g. db:1521:orcl gives db.
                    result = StringUtils.substringBefore(connectionURL, ":");
                }else{
                // Others: text between '//' and the next ':', e.g. //db:3306/fp gives db. A URL
                // with no port gives null.
                result = StringUtils.substringBetween(connectionURL,"//", ":");
                }
            }
            
            return result;
        }

        /**
         * Returns port from connection string.
         * @param connectionString connectionString
         * @return port
         */
        public static String getPort(String connectionString) {
            
            String result = null;
            
            DatabaseType dbType = DatabaseType.getByMatchTypePattern(connectionString);
            if (dbType != null) {
                String connectionURL = StringUtils.substringAfter(connectionString,dbType.getJdbcUrlPrefix());
                if(dbType.equals(DatabaseType.ORACLE)){
                    // Oracle: text between the first two ':', e.g. db:1521:orcl gives 1521.
                    result = StringUtils.substringBetween(connectionURL, ":", ":");
                }else{
                // Others: text between the first ':' and the next '/', e.g. //db:3306/fp gives
                // 3306. It is null when either is absent.
                result = StringUtils.substringBetween(connectionURL,":", "/");
                }
            }
            
            return result;
        }

        /**
         * Returns database name from connection string.
         * @param connectionString connectionString
         * @return database name
         */
        public static String getDbName(String connectionString) {
            
            String result = null;
            
            DatabaseType dbType = DatabaseType.getByMatchTypePattern(connectionString);
            if (dbType != null) {
                String connectionURL = StringUtils.substringAfter(connectionString,dbType.getJdbcUrlPrefix());
                if(dbType.equals(DatabaseType.ORACLE)){
                    // Oracle: text after the last ':', e.g. db:1521:orcl gives orcl.
                    result = StringUtils.substringAfterLast(connectionURL, ":");
                }else{
                // Others: text after the last '/', e.g. //db:3306/fp?x=1 gives fp?x=1 until the
                // parameters are cut below.
                result = StringUtils.substringAfterLast(connectionURL,"/");
                }
                // in case there are connection options
                result = StringUtils.substringBefore(result, getParamsStartSymbol(dbType));
            }
            return result;
        }

        /**
         * Returns connection string parameters string, without starting symbol!!!
         * @param connectionString connectionString
         * @return null if no parameters, the parameters string if it is not empty
         */
        public static String getConnectionParamString(String connectionString)
        {
            DatabaseType dbType = DatabaseType.getByMatchTypePattern(connectionString);
            // Everything after the first start symbol, trimmed; e.g. ...fp?a=1&b=2 gives a=1&b=2.
            // A URL without the symbol gives null. An unrecognised type throws
            // IllegalArgumentException.
            return StringUtils.trimToNull(StringUtils.substringAfter(connectionString,getParamsStartSymbol(dbType) ));
        }

        /**
         * Returns symbol that precedes connection parameters.
         * @param dbType dbType
         * @return symbol that precedes connection parameters
         */
        public static String getParamsStartSymbol (DatabaseType dbType) {

            if(dbType==null)
                throw new IllegalArgumentException("Database Type is NULL");
            String result = null;
            
            // MySQL and PostgreSQL begin parameters with '?'; every other type begins them with
            // ';'.
            switch (dbType) {
                case MYSQL:
                    result = "?"; 
                    break;
                case POSTGRES:
                    result = "?"; 
                    break;
                default:
                    result = ";";
                    break;
            }
            
            return result;
        }

        /**
         * Returns symbol that separates connection parameters.
         * @param dbType dbType
         * @return symbol that separates connection parameters
         */
        public static String getParamsSeparator (DatabaseType dbType) {

            if (dbType==null) {
                throw new IllegalArgumentException("Database Type is NULL");
            }
            String result = null;
            
            // Pairs with getParamsStartSymbol: ?a=1&b=2 for MySQL and PostgreSQL, ;a=1;b=2
            // otherwise.
            switch (dbType) {
                case MYSQL:
                case POSTGRES:
                    result = "&"; 
                    break;
                default:
                    result = ";";
                    break;
            }
            
            return result;
        }
        
        /**
         * Removes all parameters from connection string.
         * @param connString connection string
         * @return connection string without parameters
         */
        public static String removeParams(String connString)
        {
            if (connString == null) {
                return null;
            }
            // Cuts at the first start symbol; a string without parameters comes back unchanged. A
            // non-null string of unrecognised type throws IllegalArgumentException.
            return StringUtils.substringBefore(connString, getParamsStartSymbol(DatabaseType.getByMatchTypePattern(connString)));
        }
        
        /**
         * Appends connection string parameters to the end of the connection string
         * @param connString connection string, with or without params, e.g. myhost:1234/dsq
         * @param connParams connection string parameters string e.g. maxReconnects=5&reconnect=true&..
         * @return connection string with the parameters appended, or the unchanged connection string
         *         if it is null or there are no parameters
         */
        public static String appendParams(String connString, String connParams)
        {
            if ((connString == null)||(StringUtils.isEmpty(connParams))) {
                return connString;
            }
            String result = connString;
            DatabaseType dbType = DatabaseType.getByMatchTypePattern(connString);
            String paramsStartSymbol = getParamsStartSymbol(dbType);
            // Avoids a doubled symbol when connString already ends with it, e.g. ...fp? plus a=1
            // gives ...fp?a=1, and joins existing parameters with the separator, e.g. ...fp?a=1
            // plus b=2 gives ...fp?a=1&b=2. A replacement has to go through replaceParams.
            if (result.contains(paramsStartSymbol)) {
                if (!result.endsWith(paramsStartSymbol)) {
                    result += getParamsSeparator(dbType);
                }
            } else {
                result += paramsStartSymbol;
            }
            result += connParams;
            return result;
        }
        
        /**
         * Replaces connection string parameters with new ones.
         * @param connString connection string
         * @param newConnParams new connection parameters string (e.g. maxReconnects=5&reconnect=true&..)
         * @return connection string with the new parameters
         */
        public static String replaceParams(String connString, String newConnParams)
        {
            // Removing first stops the old parameters from being followed by a second start symbol
            // and the new ones. A null input stays null. Empty new parameters leave the string
            // with none.
            String result = removeParams(connString);
            result = appendParams(result, newConnParams);
            return result;
        }
        
        /**
         * Returns connection parameter value.
         * NULL is returned if connection string is null or paramName is null
         * @param connectionString connection string
         * @param paramName parameter name
         * @return param value
         */
        public static String getParam(String connectionString, String paramName)
        {
            if ((connectionString == null) || (paramName == null)) {
                return null;
            }
        
            // params[0] contains host name etc 
            String result = null;
            // StringUtils.split treats each character as a separator and drops empty tokens. For
            // ';' types, ...;instance=SQLEXPRESS;domain=X yields the host part followed by one
            // token per parameter.
            DatabaseType dbType = DatabaseType.getByMatchTypePattern(connectionString);
            String[] params = StringUtils.split(connectionString, getParamsStartSymbol(dbType) + getParamsSeparator(dbType));

            for (int i = 1; i < params.length; i++)
            {
                // allow possible '=' characters in parameter value
                String[] paramNameValue = StringUtils.split(params[i], "=", 2);
                // Tokens without '=' are skipped and names match case-sensitively; if a name
                // repeats, the last value wins.
                if ((ArrayUtils.getLength(paramNameValue) >= 2) && (paramName.equals(paramNameValue[0]))) {
                    result = paramNameValue[1];
                }
            }

            return result;
        }
        
        /**
         * Returns MS SQL specific instance name.
         * @param connectionString connection string
         * @return instance name
         */
        public static String getInstanceName(String connectionString)
        {
            return getParam(connectionString, CONN_PARAM_INSTANCE);
        }
    }
}
