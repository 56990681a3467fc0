package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraintForeignKey;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbIndex;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;

import java.sql.SQLException;
import java.util.Map;

/**
 * Interface for classes which provide database specific sql pattern.
 */
public interface SqlProvider
{
    /**
     * The same name appears as the ":fp_schema" placeholder in the query from
     * getContainerItemsSql.
     */
    public static final String DATABASE_SCHEMA_NAME = "fp_schema";

    String getDisableForeignKeySql(DbConstraintForeignKey foreignKey);

    String getEnableForeignKeySql(DbConstraintForeignKey foreignKey);

    /**
     * In SqlProviderCommon, all four index disable/enable variants return an empty string, which
     * means there is no statement to run.
     */
    String getDisableIndexSql(String tableName);

    String getEnableIndexSql(String tableName);

    String getCreateIndexSql(DbIndex dbIndex);

    String getDropIndexSql(DbIndex dbIndex);

    String getEnableIndexSql(DbIndex dbIndex);

    String getDisableIndexSql(DbIndex dbIndex);

    /**
     * SqlProviderCommon emits one "?" per non-computed column, in column order. Values must be
     * bound in that order with computed columns skipped.
     */
    String getSqlInsertString(TableMetaData tmd);

    /**
     * Unlike the insert, SqlProviderCommon's select lists every column, computed ones included.
     * Its column positions therefore differ from the insert placeholders whenever a table has a
     * computed column.
     */
    String getSqlSelectString(TableMetaData tmd);

    String getSqlDeleteAllString(String tableName);

    String getTableListSQLQuery();

    void createDatabase(String dbName, String userName, String password, String port) throws Exception;

    /**
     * dropDatabase runs this query with exactly one string parameter, the database name. The SQL
     * must therefore contain one "?", and any returned row counts as "exists".
     */
    String getIsDatabaseExistsSQL();

    String getDatabaseListSQL(boolean includeSystem);

    void createSchema(String schemaName, String password) throws Exception;

    void createUser(String username, String password, String hostname, String defaultSchemaName) throws Exception;

    void createTable(String schemaName, String username, String createTableSql, Map<String, String> replaceValues) throws Exception;

    /**
     * The replacement map is untyped here, while createTable takes a Map of String to String.
     */
    void executeSqlFileTemplate(final String templateFileName, final Map replaceValues) throws Exception;

    String parseLine(final String line, final Map replaceValues);

    /**
     * Gets the current statement executor.
     *
     * @return The current statement executor.
     */
    StatementExecutor getStatementExecutor();

    /**
     * Sets the statement executor.
     *
     * @param statementExecutor The statement executor to set.
     */
    void setStatementExecutor(StatementExecutor statementExecutor);

    /**
     * Drops a database user. If the user exists, it is dropped, otherwise nothing happens.
     *
     * @param user The user to drop.
     * @param host The host name.
     * @throws Exception If the user cannot be dropped.
     */
    void dropDbUser(String user, String host) throws Exception;

    /**
     * Gets the SQL statements used to drop the given database user.
     *
     * @param dbUserName The database user name to drop.
     *
     * @return The SQL statements used to drop the given database user.
     */
    String[] getDropUserSql(String dbUserName);

    /**
     * Gets the SQL statements used to drop the given database user.
     *
     * @param dbUserName The database user name to drop.
     * @param host       The host name.
     * @return The SQL statements used to drop the given database user.
     */
    String[] getDropUserSql(String dbUserName, String host);

    /**
     * Drops the given database. If the database does not exist, nothing happens.
     *
     * @param dbName The name of the database.
     * @throws Exception If the database cannot be dropped.
     */
    void dropDatabase(String dbName) throws Exception;

    /**
     * Gets the SQL statement used for checking, if a user with the given Name exists.
     *
     * @return The SQL statement used for checking, if a user with the given Name exists.
     */
    String getUserExistenceCheckSql();

    /**
     * Gets the SQL statement used for returning the user_name from login-name of current user.
     * (example)
     * SELECT USER_NAME FROM USER_LOGINS WHERE LOGIN_NAME= ':LOGIN_NAME'
     *
     * @param replaceStringForLoginName text-element, if sql will replace login-name by this text.
     * @return The created SQL statement
     */
    String getUserNameByLoginSql(String replaceStringForLoginName);

    /**
     * Gets the SQL statement used for requesting the available tablespaces.
     *
     * @return The SQL statement used for requesting the available tablespaces.
     */
    String getTablespaceListSql(final boolean replaceStringForLoginName);

    /**
     * Gets the name of the stored procedure which is able to generate a next value for given id.
     *
     * @return The name of the stored procedure
     */
    String getNextIdFuncName();

    /**
     * Gets the name of the function used to get a configuration-setting id.
     *
     * @return The name of the function.
     */
    String getConfigurationSettingIdFuncName();

    /**
     * Gets the user list SQL query.
     *
     * @return The user list SQL query.
     */
    String getUserListSql();

    /**
     * returns sql-script to decide items of which schemas are inside a given schema_names
     *
     * @return A sql-query to evaluate items-elements of schemas
     */
    public String getSchemaListSQL();

    /**
     * Returns a sql-string for fetching existing connectionNames.
     *
     * @param parentUser    The parent-user
     * @param childUsername The child-user
     * @return A sql-string for fetching existing connectionNames.
     */
    public String getConnectionListSQL(final String parentUser, final String childUsername);

    /**
     * Returns a SQL to list containing their child-items in the database.
     *
     * @return A SQL to select child items information
     */
    String getContainerItemsSql();

    /**
     * Returns the size (number of records or even number of bytes) of a table in the database.
     *
     * @param tableName
     * @return The size of the table
     * @throws java.sql.SQLException
     */
    long getTableSize(String tableName) throws SQLException;

    /**
     * SqlProviderCommon appends the name as given, so the caller passes the schema-qualified name
     * when one is needed.
     */
    String getRowCountSQL(final String tableName);

    /**
     * SqlProviderCommon returns null here rather than a query.
     */
    String getSqlCheckColumnIsComputed(final String schemaName, final String tableName, final String columnName);
}
