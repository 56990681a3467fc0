/*
 * Fails the deployment when the configured admin database user lacks required global privileges.
 * setParameters turns two comma-separated parameters into required privilege lists. execute opens
 * or reuses a connection through the DBMS admin account and asks getPrivilegeList for the
 * privileges the user holds. It requires every listed privilege, first plain ones and then, if
 * that list is set, those held with grant option. getPrivilegeList picks a per-dialect reader by
 * database type; each reader runs the SQL from its SqlProvider and turns the rows into privilege
 * names.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.DatabaseType;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderMySql;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderOracle;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderPostgres;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderSqlServer;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Command checks that the admin database user has all required global
 * privileges. If not then deployment fails with exception.
 */
public class CmdRequireDbUserPrivileges extends DatabaseDeploymentCommand {
    static {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireDbUserPrivileges.class.getName(),
                new CmdRequireDbUserPrivileges());
    }

    /**
     * Maps each SQL Server securable class to the spelling with spaces used in SQL text;
     * getPrivilegeList queries only DATABASE and SERVER.
     */
    private enum SQLServerSecurableClass{
        APPLICATION_ROLE("APPLICATION ROLE"),
        ASSEMBLY("ASSEMBLY"),
        ASYMMETRIC_KEY ("ASYMMETRIC KEY"),
        CERTIFICATE ("CERTIFICATE"),
        CONTRACT ("CONTRACT"),
        ENDPOINT  ("ENDPOINT"),
        FULLTEXT_CATALOG ("FULLTEXT CATALOG"),
        LOGIN("LOGIN"),
        MESSAGE_TYPE("MESSAGE TYPE"),
        OBJECT("OBJECT"),
        REMOTE_SERVICE_BINDING("REMOTE SERVICE BINDING"),
        ROLE("ROLE"),
        ROUTE("ROUTE"),
        SCHEMA("SCHEMA"),
        SERVER("SERVER"),
        SERVICE("SERVICE"),
        SYMMETRIC_KEY("SYMMETRIC KEY"),
        TYPE("TYPE"),
        USER("USER"),
        XML_SCHEMA_COLLECTION("XML SCHEMA COLLECTION"),
        DATABASE("DATABASE");
        private String _value;
        private SQLServerSecurableClass(String value){
          _value = value;
        }

      public String getValue() {
        return _value;
      }
    }

    /**
     * Names the Postgres reader adds for role flags; required privilege parameters must use these
     * exact strings to match.
     */
    private static final String PRIVILEGE_CREATE_ROLE ="CREATE ROLE";
    private static final String PRIVILEGE_CREATE_DATABASE="CREATE DATABASE";
    private static final String PRIVILEGE_SUPER_ADMIN = "SUPERADMIN";

    private SqlProvider _sqlProvider;
    /**
     * Cached connection opened through the DBMS admin account; it can be injected with the setter
     * and is closed at the end of execute.
     */
    private Connection _jdbcConnectionOnSystemDb;
    private Connection _jdbcConnection;
    /**
     * Required privileges; null when the matching parameter is absent.
     */
    private String[] _globalPrivileges;
    private String[] _globalPrivilegesWithGrantOption;


    public CmdRequireDbUserPrivileges() {
    }

    @Override
    public void setSqlProvider(SqlProvider sqlProvider){
        _sqlProvider = sqlProvider;
    }

    /**
     * Created lazily from the configured database type unless one was injected. getPrivilegeList
     * casts it to the dialect's provider class, so an injected provider for another dialect fails
     * with a ClassCastException, which execute wraps.
     */
    public SqlProvider getSqlProvider(){
        if(_sqlProvider ==null){
            _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
        }
        return _sqlProvider;
    }

    public String[] getGlobalPrivileges() {
        return _globalPrivileges;
    }

    public void setGlobalPrivileges(String[] globalPrivileges) {
        _globalPrivileges = globalPrivileges;
    }

    public String[] getGlobalPrivilegesWithGrantOption() {
        return _globalPrivilegesWithGrantOption;
    }

    public void setGlobalPrivilegesWithGrantOption(String[] globalPrivilegesWithGrantOption) {
        _globalPrivilegesWithGrantOption = globalPrivilegesWithGrantOption;
    }

    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdRequireDbUserPrivileges();
    }

    @Override
    public void setParameters(Map<String, Object> parameters) throws DeploymentException {
        String globalPrivilegesSring = (String) parameters.get("global_privileges");
        // Splits on the whole separator without trimming, so "CREATE USER,RELOAD" gives two names
        // but "A, B" gives " B", which will not match; a null parameter gives a null array.
        this.setGlobalPrivileges(StringUtils.splitByWholeSeparator(globalPrivilegesSring,","));
        String globalPrivilegesWithGrantSring = (String)parameters.get("global_privileges_with_grant_option");
        this.setGlobalPrivilegesWithGrantOption(StringUtils.splitByWholeSeparator(globalPrivilegesWithGrantSring,","));
    }

     @Override
    public void execute() throws DeploymentException {
        // With no required global privileges nothing is checked, even when grant-option privileges
        // are listed.
        if(ArrayUtils.isNotEmpty(_globalPrivileges)){
            Connection jdbcConnection = null;
            try{
                jdbcConnection = getJdbcConnectionOnSystemDb();

                // Privileges are looked up for the admin database user, while the connection
                // itself uses the DBMS admin account.
                String username =  getConfiguration().getAdminDatabaseUser();
                String dbType = getConfiguration().getDatabaseType();
                List<String> privilegeList = getPrivilegeList(jdbcConnection, dbType, username, false);
                // Exact, case-sensitive comparison: required [CREATE USER, RELOAD] against held
                // [CREATE USER, SELECT] fails because RELOAD is missing.
                if(!privilegeList.containsAll(Arrays.asList(_globalPrivileges))){
                    throw new DeploymentException("Datase user["+username+"] doesn't have all required permissions",
                            "exception.databaseUser.privileges.required");
                }
                if(ArrayUtils.isNotEmpty(_globalPrivilegesWithGrantOption)){
                    // Only the MySQL and Oracle readers use the grant flag; for Postgres and SQL
                    // Server this returns the same list as the first query.
                    List<String> privilegeListWithGrant = getPrivilegeList(jdbcConnection, dbType, username, true);
                    if(!privilegeListWithGrant.containsAll(Arrays.asList(_globalPrivilegesWithGrantOption))){
                    throw new DeploymentException("Datase user["+username+"] doesn't have all required permissions",
                            "exception.databaseUser.privileges.required");
                }
                }
            }
            catch(Throwable ex){
                throw new DeploymentException(ex.getMessage(), ex);
            }
            finally{
                // Closes the cached connection; a later execute reopens it because
                // getJdbcConnectionOnSystemDb checks isClosed.
                DBUtils.closeConnection(jdbcConnection);
            }
        }
    }

    private List<String> getPrivilegeList(Connection jdbcConnection, String databaseType, String username, boolean withGrantOption) throws Exception{
        List<String> result = new ArrayList<String>();
        // A type without a case below leaves the list empty, so any non-empty requirement fails.
        DatabaseType type = DatabaseType.getByMatchTypePattern(databaseType);
            switch(type){
                case MYSQL:
                    // MySQL rows are filtered by user name and by the configured database host.
                    result.addAll(getPrivilegesListForMySQL(jdbcConnection, ((SqlProviderMySql)getSqlProvider()), username,getConfiguration().getDatabaseHost(), withGrantOption));
                break;
                case POSTGRES:
                    result.addAll(this.getPrivilegesListForPostgres(jdbcConnection, ((SqlProviderPostgres)getSqlProvider()),username));

                break;
                case SQLSERVER:
					// Permissions for the DATABASE and SERVER classes are merged; no user name or
					// securable is passed, so the list is whatever the provider's SQL returns for
					// each class.
					result.addAll(getPrivilegesListForSQLServer(jdbcConnection, ((SqlProviderSqlServer)getSqlProvider()),null, SQLServerSecurableClass.DATABASE.getValue()));
                    result.addAll(getPrivilegesListForSQLServer(jdbcConnection, ((SqlProviderSqlServer)getSqlProvider()),null, SQLServerSecurableClass.SERVER.getValue()));


                break;
            case ORACLE:
                // The Oracle query takes no user name; only the grant flag filters its rows.
                result.addAll(this.getPrivilegesListForOracle(jdbcConnection, ((SqlProviderOracle)getSqlProvider()),withGrantOption));


            }
        return result;

    }

    /**
     * Runs the provider's permission query for one securable class and collects column 1 of each
     * row. The do-while reads a row before calling next, so fetch is expected to return a set
     * already positioned on its first row, or null when there are no rows.
     */
    private List<String> getPrivilegesListForSQLServer(Connection connection, SqlProviderSqlServer sqlProvider, String securable, String securableClass) throws Exception{
        List<String> result = new ArrayList<String>();
        String permissionListSQL = sqlProvider.getPermissionListSQL(securable, securableClass);
        StatementExecutor executor = new StatementExecutorImpl(connection, getTimeout());
        StatementReader reader  = executor.executeReader(permissionListSQL, new DbField[]{});
        ResultSet resultSet = reader.fetch();
        if(resultSet!=null){
            do{
                String privilege =resultSet.getString(1);
                result.add(privilege);
            }while(resultSet.next());

        }
        return result;

    }

    private List<String> getPrivilegesListForMySQL(Connection connection, SqlProviderMySql sqlProvider, String username, String hostname, boolean withGrantOption) throws  Exception{
        List<String> result = new ArrayList<String>();
        String privilegesListSQL = sqlProvider.getPrivilegesListSQL(username);
        StatementExecutor executor = new StatementExecutorImpl(connection, getTimeout());
        StatementReader reader = executor.executeReader(privilegesListSQL, new DbField[]{});
        ResultSet resultSet = reader.fetch();
        if(resultSet!=null){
            do{
                // Column 1 holds user and host with quotes, e.g. 'deploy'@'%' becomes deploy@%,
                // which splits into user deploy and host %.
                String  usernameAndHost  = StringUtils.remove(resultSet.getString(1),"'");
                String curPrivilege = resultSet.getString(2);
                boolean grantOption  = resultSet.getBoolean(3);
                String curUsername = StringUtils.substringBefore(usernameAndHost,"@");
                String curHostname = StringUtils.substringAfter(usernameAndHost, "@");
                // A row counts when the user matches exactly and the host is the wildcard % or
                // equals the configured host ignoring case, e.g. 'deploy'@'DB1' matches host db1.
                if(curUsername.equals(username) && (curHostname.equals("%") || curHostname.equalsIgnoreCase(hostname))){
                    // Without the grant requirement every matching row counts; with it, only rows
                    // whose column 3 is true count.
                    if(!withGrantOption || (withGrantOption && grantOption)){
                        result.add(curPrivilege);
                    }
                }
            }while(resultSet.next());
        }
        return result;
    }

    private List<String> getPrivilegesListForPostgres(Connection connection, SqlProviderPostgres sqlProvider, String username) throws Exception{
        List<String> result = new ArrayList<String>();
        String privilegesListSQL = sqlProvider.getPrivilegesSQL(username);
        StatementExecutor executor = new StatementExecutorImpl(connection,getTimeout());
        StatementReader reader = executor.executeReader(privilegesListSQL,new DbField[] {  });
        ResultSet resultSet = reader.fetch();
        if(resultSet!=null){
            // Only the first row is read; the flags in columns 2 to 4 map to SUPERADMIN, CREATE
            // ROLE and CREATE DATABASE respectively.
            boolean isSuperAdmin = resultSet.getBoolean(2);
            boolean canCreateRole = resultSet.getBoolean(3);
            boolean canCreateDb = resultSet.getBoolean(4);
            if(isSuperAdmin){
                result.add(PRIVILEGE_SUPER_ADMIN);
            }
            if(canCreateRole){
                result.add(PRIVILEGE_CREATE_ROLE);
            }
            if(canCreateDb){
                result.add(PRIVILEGE_CREATE_DATABASE);
            }
        }
        return result;
    }

    private List<String> getPrivilegesListForOracle(Connection connection, SqlProviderOracle sqlProvider,boolean withGrantOption) throws Exception{
        List<String> result = new ArrayList<String>();
        String privilegeListSQL = sqlProvider.getPrivilegesListSQL();
        StatementExecutor executor = new StatementExecutorImpl(connection,getTimeout());
        StatementReader reader = executor.executeReader(privilegeListSQL, new DbField[]{});
        ResultSet resultSet = reader.fetch();
        if(resultSet!=null){
            do{
                // Column 2 holds the privilege name.
                String privilege = resultSet.getString(2);
                // Column 3 is text; BooleanUtils treats values such as YES, Y, TRUE or ON in any
                // case as true, and anything else, including null, as false.
                boolean grantOption = BooleanUtils.toBoolean(resultSet.getString(3));
                if(!withGrantOption || (withGrantOption && grantOption)){
                    result.add(privilege);
                }
            }while(resultSet.next());
        }
        return result;
    }

     public void setJdbcConnectionOnSystemDb(Connection connection){
         _jdbcConnectionOnSystemDb = connection;
     }

     /**
      * Reuses the cached connection unless it is null or already closed, so a connection closed by
      * an earlier execute is replaced.
      */
     private Connection getJdbcConnectionOnSystemDb()
           throws SQLException, DeploymentException {

        if (_jdbcConnectionOnSystemDb == null || _jdbcConnectionOnSystemDb.isClosed()) {
           // Connect via a DBMS Admin account
           _jdbcConnectionOnSystemDb = DBUtils.getDBMSAdminConnection(getConfiguration());
        }
        return _jdbcConnectionOnSystemDb;
    }


      public void setJdbcConnection(Connection connection){
         _jdbcConnection = connection;
     }

     /**
      * Same lazy pattern as above, but for the application database using DBMS admin credentials.
      */
     private Connection getJdbcConnection()
           throws SQLException, DeploymentException {

        if (_jdbcConnection == null || _jdbcConnection.isClosed()) {
           // Connect to the application database with DBMS Admin credentials
           _jdbcConnection = DBUtils.getApplicationConnectionWithDBMSAdminCredentials(getConfiguration());
        }
        return _jdbcConnection;
    }
}
