package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Defines SQL statements execution interface. These methods are useful only for getting particular
 * data from DB or DDL statements execution 
 */
public interface StatementExecutor {

	/**
	 * Executes SQL statement
	 * @param statement - SQL statement
	 * @throws Exception  
	 */
	public void executeStatement(String statement) throws Exception;

	/**
	 * Executes SQL statement
	 * @param statement - SQL statement
	 * @param fields - Array of fields will be used as values for parameters of SQL statement
	 * @throws Exception
	 */
	public void executeStatement(String statement, DbField[] fields) throws Exception;

	/**
	 * Execute SQL statement
	 * @param stmt - SQL statement
	 * @param record - Record which contains information about parameters of SQL statement
	 * @throws Exception
	 */
	public void executeStatement(String stmt, DbRecord record) throws Exception;

	/**
	 * Executes a query and returning ResultSet. ResultSet will be wrapped into StatementReader object.
	 * The returned result should be closed after process completed!
	 * @param query - select statement
	 * 
	 */
	public StatementReader executeReader(String query) throws SQLException;

	/**
	 * Executes a query and returning ResultSet. ResultSet will be wrapped into StatementReader object.
	 * The returned result should be closed after process completed!
	 * @param query - select statement
	 * @param vals - array of field will be used as a parameters of query
	 * @return
	 * @throws Exception 
	 */
	public StatementReader executeReader(String query, DbField[] vals) throws Exception;

	/**
	 * Execute a SQL statement and return ResultSet 
	 * @param stmt - SQL statement
	 * @param record - contains parameters used by statement
	 * @return recordset returned by statement 
	 * @throws Exception 
	 */
	public StatementReader executeReader(String stmt, DbRecord record) throws Exception;

	/**
	 * Search for tables with specified name. 
	 * @param tableName - name of table for searching
	 * @return This method returns true if table with specified name exists, false - otherwise
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	public boolean isTableExists(String tableName, SqlProvider sqlProvider) throws DeploymentException, SQLException;
	
	/**
	 * Check if SQL query return any records. It can be used for check DDL objects existence
	 * or checking some specific data data
	 * @param query - SQL statement to check result set
	 * @return true - if statement result set is not empty, false - if statement result set is empty
	 * @throws SQLException
	 */
	public boolean isQueryResultNotEmpty(String query) throws SQLException;
	
	
	/**
	 * Check if SQL query return any records. It can be used for check DDL objects existence
	 * or checking some specific data data
	 * @param query - SQL statement to check result set
	 * @param fields - Parameters for SQL Statement
	 * @return true - if statement result set is not empty, false - if statement result set is empty
	 * @throws SQLException
	 */
	public boolean isQueryResultNotEmpty(String query, DbField[] fields) throws SQLException;

	/**
	 * @return used db connection
	 */
	public Connection getDbConnection();

	/**
	 * @param dbConnection - db connection to use
	 */
	public void setDbConnection(Connection dbConnection);
	
	/**
	 * Returns the database user mapped to the given login, using the provider's SQL. The SQL
	 * Server provider treats a null or empty result as no owner when creating a schema.
	 */
	public String getUserNameByLogin(String loginName, SqlProvider sqlProvider) throws DeploymentException, SQLException;

	/**
	 * The excludeSysDatabases flag is passed to the provider's query. For SQL Server it hides the
	 * four system databases and offline ones.
	 */
	public List<String> getDatabaseList(boolean excludeSysDatabases, SqlProvider sqlProvider) throws Exception;

	/**
	 * The SQL Server provider supplies no tablespace query and returns null for it.
	 */
	public List<String> getTablespaceList(boolean excludeSystem, SqlProvider sqlProvider) throws Exception;

	/**
	 * For SQL Server, the provider names the function p_id_generator_getNext.
	 */
	public Long getNextId(String generatorName, String idGeneratorUserName, SqlProvider sqlProvider) throws SQLException;

	/**
	 * For SQL Server, the list comes from syslogins, so it holds server logins, not database
	 * users.
	 */
	public List<String> getUserList(SqlProvider sqlProvider) throws Exception;
	
	public List<String> getSchemaList(SqlProvider sqlProvider) throws Exception;
	
	/**
	 * For SQL Server, a null dbName or loginName removes that filter from the connection query.
	 * The result is true when any matching connection is counted.
	 */
	public boolean isAnyConnectionExists(SqlProvider sqlProvider, String dbName, String loginName) throws Exception;
	
	public List<Pair<String, String>> getContainerItemsTables(String containerPropertyTable, SqlProvider sqlProvider) throws Exception;
}
