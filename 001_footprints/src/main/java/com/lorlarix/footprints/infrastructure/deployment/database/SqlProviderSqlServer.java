package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraintForeignKey;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbIndex;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * MS SQL Server specific SQL commands
 */
public class SqlProviderSqlServer extends SqlProviderCommon {

	private static final String SP_SPACEUSED = "sp_spaceused";

	/**
	 * Brackets delimit the name and any "]" is doubled, so "a]b" becomes "[a]]b]".
	 */
	private static String quoteIdentifier(String name) {
		return "[" + StringUtils.replace(name, "]", "]]") + "]";
	}

	/**
	 * Only doubles single quotes, so "O'Brien" becomes "O''Brien". The caller must add the
	 * surrounding quotes.
	 */
	private static String escapeLiteral(String value) {
		return StringUtils.replace(value, "'", "''");
	}

	@Override
	public String getDisableForeignKeySql(DbConstraintForeignKey constraint) {
		StringBuilder sql = new StringBuilder();
		// The schema prefix is added only when present. Neither part is bracket-quoted.
		String fullTableName = constraint.getTableName();
		if (constraint.getTableSchema() != null) {
			fullTableName = constraint.getTableSchema() + "." + fullTableName;
		}
		sql.append("ALTER TABLE " + fullTableName);
		sql.append(" NOCHECK CONSTRAINT ").append(constraint.getName());
		return sql.toString();
	}

	@Override
	public String getDisableIndexSql(String tableName) {
		NopUtils.unused(tableName);
		return "";
	}

	@Override
	public String getEnableIndexSql(String tableName) {
		NopUtils.unused(tableName);
		return "";
	}

	@Override
	public String getDisableIndexSql(DbIndex dbIndex) {
		// A clustered index is never disabled here, since that would block all access to the
		// table's data. The result is a single space, not an empty string.
		if (dbIndex.getClustered())
			return " ";
		return "ALTER INDEX " + dbIndex.getName() + " ON " + dbIndex.getTableName() + " DISABLE";
	}

	@Override
	public String getEnableIndexSql(DbIndex dbIndex) {
		if (dbIndex.getClustered())
			return " ";
		// SQL Server re-enables a disabled index only by rebuilding it.
		return "ALTER INDEX " + dbIndex.getName() + " ON " + dbIndex.getTableName() + " REBUILD";
	}

	@Override
	public String getEnableForeignKeySql(DbConstraintForeignKey constraint) {
		StringBuilder sql = new StringBuilder();
		String fullTableName = constraint.getTableName();
		if (constraint.getTableSchema() != null) {
			fullTableName = constraint.getTableSchema() + "." + fullTableName;
		}

		sql.append("ALTER TABLE " + fullTableName);
		sql.append(" CHECK CONSTRAINT ").append(constraint.getName());
		return sql.toString();
	}

	/**
	 * Method creates new database with a given name, unless it already exists
	 * 
	 * @param name
	 *        - name of database which should be created
	 * @param owner
	 *        - not used
	 * @param encoding
	 *        - not used
	 * @param tableSpace
	 *        - not used
	 * @throws Exception
	 */
	@Override
	public void createDatabase(String name, String owner, String encoding, String tableSpace) throws Exception {
		NopUtils.unused(encoding, owner, tableSpace);
		StatementExecutor executor = getStatementExecutor();
		// Returns without error when the database already exists, so repeated deployments do not
		// fail.
		if (executor.isQueryResultNotEmpty(getIsDatabaseExistsSQL(),
				new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, name)})) {
			return;
		}
		executor.executeStatement(getCreateDatabaseSQL(name));
	}

	/**
	 * Returns the sql statement to create database
	 * 
	 * @param name
	 *        - database name
	 * @return - sql query to create database with specified name
	 */

	public String getCreateDatabaseSQL(String name) {

		StringBuilder query = new StringBuilder("create database ").append(quoteIdentifier(name));
		return query.toString();
	}

	/**
	 * Returns the sql statement to check existence of database by name
	 * 
	 * @return - sql query to check existence of database by name
	 */

	// TODO: Add encoding and table space parameters
	@Override
	public String getIsDatabaseExistsSQL() {
		return "select 1 from sys.databases where name = ?";
	}

	@Override
	public String getDatabaseListSQL(boolean excludeSysDatabases) {
		String result = "select name from sys.databases";
		if (excludeSysDatabases) {
			// Hides the four system databases, and state 0 keeps only databases that are online.
			result += " where name not in('master', 'tempdb', 'model', 'msdb') and state = 0";
		}
		return result;
	}



	@Override
	public String getTableListSQLQuery() {
		// Tables with no constraint named like PK_% still appear, with null column and type. A
		// multi-column key yields one row per column.
		return "    SELECT (INFORMATION_SCHEMA.TABLES.TABLE_SCHEMA + '.' + INFORMATION_SCHEMA.TABLES.TABLE_NAME),        INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE.COLUMN_NAME,     INFORMATION_SCHEMA.COLUMNS.DATA_TYPE                FROM   INFORMATION_SCHEMA.TABLES                  LEFT OUTER JOIN                      INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE                  ON  INFORMATION_SCHEMA.TABLES.TABLE_NAME = INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE.TABLE_NAME                  AND INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE.CONSTRAINT_NAME LIKE 'PK_%'                  LEFT OUTER JOIN                      INFORMATION_SCHEMA.COLUMNS                  ON  INFORMATION_SCHEMA.TABLES.TABLE_NAME = INFORMATION_SCHEMA.COLUMNS.TABLE_NAME                  AND INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE.COLUMN_NAME = INFORMATION_SCHEMA.COLUMNS.COLUMN_NAME               ORDER BY 1";
	}

	/**
	 * Create new schema with given name and with specified owner of schema
	 * 
	 * @param schema
	 *        - name of schema for creating
	 * @param owner
	 *        - login which should be set as owner of schema
	 * @throws Exception
	 */
	@Override
	public void createSchema(String schema, String owner) throws Exception {
		StatementExecutor executor = getStatementExecutor();
		if (executor.isQueryResultNotEmpty(getIsSchemaExistsSQL(schema))) {
			return;
		}
		executor.executeStatement(getCreateSchemaSQL(schema, owner));
	}

	/**
	 * Returns the sql query to check existence of schema by name
	 * 
	 * @param schema
	 *        - name of schema
	 * @return - sql query to check existence of schema by name
	 * @throws DeploymentException
	 */
	protected String getIsSchemaExistsSQL(String schema) throws DeploymentException {
		StringBuilder queryCheckSchemaExists = new StringBuilder("select * from sys.schemas where name = ");
		if (schema == null || "".equals(schema)) {
			throw new DeploymentException("Schema does not specified");
		}
		queryCheckSchemaExists.append("'").append(escapeLiteral(schema)).append("'");
		return queryCheckSchemaExists.toString();
	}

	@Override
	public String getSchemaListSQL() {
		return "SELECT name FROM sys.schemas";
	}

	/**
	 * Returns the sql query to create new schema with specified name and owner
	 * 
	 * @param schema
	 *        - name of scheme for creating
	 * @param ownerLogin
	 *        - name of login which should be set as owner of schema
	 * @return - sql query to create new schema with specified name and owner
	 * @throws DeploymentException
	 * @throws SQLException
	 */
	protected String getCreateSchemaSQL(String schema, String ownerLogin) throws DeploymentException, SQLException {
		StatementExecutor executor = getStatementExecutor();
		// Maps the login to its database user. When none is found, the schema is created without
		// an authorization clause.
		String ownerName = executor.getUserNameByLogin(ownerLogin, this);
		StringBuilder query = new StringBuilder("create schema ");
		query.append(quoteIdentifier(schema));
		if (ownerName != null && !"".equals(ownerName)) {
			query.append(" authorization ").append(quoteIdentifier(ownerName));
		}
		return query.toString();
	}

	/**
	 * Creates a login with given name and password, grants it the sysadmin role
	 * and creates a database user for it, unless the login already exists
	 * 
	 * @param userName
	 * @param password
	 * @param schema
	 *        - not used
	 * @param tableSpace
	 *        - not used
	 * @throws Exception
	 */
	// TODO: Add support for schema and tableSpace parameters
	@Override
	public void createUser(String userName, String password, String schema, String tableSpace) throws Exception {
		NopUtils.unused(schema, tableSpace);
		StatementExecutor executor = getStatementExecutor();
		if (executor.isQueryResultNotEmpty(getIsUserExistsSQL(),
				new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, userName)})) {
			return;
		}
		// Order matters: the login must exist before it is added to the sysadmin server role and
		// before a database user can be mapped to it. If the login already exists, no grant or
		// user creation happens.
		executor.executeStatement(getCreateLoginSQL(userName, password));
		executor.executeStatement(getUserGrantsSQL(userName));
		executor.executeStatement(getCreateUserSQL(userName));
	}

	/**
	 * Returns the sql query to check existence of user by name
	 * 
	 * @return - sql query to check existence of user by name
	 */

	public String getIsUserExistsSQL() throws DeploymentException {
		return "select 1 from master.dbo.syslogins where name = ?";
	}

	/**
	 * Returns the sql query to check existence of any user with the same name
	 * 
	 * @return - sql query to check existence of any user with the same name
	 */
	@Override
	public String getUserExistenceCheckSql() {
		// getIsUserExistsSQL never throws here, so the empty fallback is not reached.
		try {
			return getIsUserExistsSQL();
		}
		catch (DeploymentException ex) {
			return "";
		}
	}

	/**
	 * Returns the sql query to create login with specified name and password
	 * 
	 * @param userName
	 * @param password
	 * @return - the sql query to create login with specified name and password
	 * @throws DeploymentException
	 */
	public String getCreateLoginSQL(String userName, String password) throws DeploymentException {
		StringBuilder createLogin = new StringBuilder("create login ");
		// Rejects whitespace-only names and passwords. getCreateUserSQL and getUserGrantsSQL
		// reject only null or empty names.
		if (StringUtils.isBlank(userName)) {
			throw new DeploymentException("User name does not specified");
		}
		createLogin.append(quoteIdentifier(userName));
		if (StringUtils.isBlank(password)) {
			throw new DeploymentException("Password does not specified");
		}
		// single quotes are doubled to keep the password inside the string literal
		return createLogin.append(" with password = ").append("'").append(StringUtils.replace(password, "'", "''"))
				.append("'").toString();
	}

	/**
	 * Returns the sql query to create user with specified name
	 * 
	 * @param userName
	 * @return - sql query to create user with specified name
	 * @throws DeploymentException
	 */
	public String getCreateUserSQL(String userName) throws DeploymentException {
		StringBuilder createUser = new StringBuilder("create user ");
		if (userName == null || "".equals(userName)) {
			throw new DeploymentException("User name does not specified");
		}
		return createUser.append(quoteIdentifier(userName)).append(" for login ").append(quoteIdentifier(userName))
				.toString();
	}

	/**
	 * Returns the sql query to set access grants for user with specified name
	 * 
	 * @param userName
	 * @return - sql query to set access grants for user with specified name
	 * @throws DeploymentException
	 */
	public String getUserGrantsSQL(String userName) throws DeploymentException {
		// The N prefix makes the login name a Unicode literal.
		StringBuilder queryGrants = new StringBuilder("EXEC sys.sp_addsrvrolemember @loginame = N'");
		if (userName == null || "".equals(userName)) {
			throw new DeploymentException("User name does not specified");
		}
		return queryGrants.append(escapeLiteral(userName)).append("', @rolename = N'sysadmin'").toString();
	}

	@Override
	public void createTable(String name, String schema, String tableSpace, Map<String, String> columnsMap)
			throws Exception {
		NopUtils.unused(schema, tableSpace);
		StringBuilder query = new StringBuilder("CREATE TABLE ");
		Set<String> keys = columnsMap.keySet();

		// An empty name returns without error and is checked before the columns, so an empty name
		// with no columns does not throw.
		if (name == null || "".equals(name)) {
			// TODO generate exception
			return;
		}

		if (keys.isEmpty()) {
			throw new DeploymentException("Could not be created table without columns in MSSQL");
		}
		else {
			// The table name, column names and column types are inserted as given, unquoted.
			// Columns follow the map's iteration order, for example "CREATE TABLE t ( id int, name
			// varchar(10) );".
			query.append(name).append(" ( ");
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String columnName = it.next();
				String columnType = columnsMap.get(columnName);
				query.append(columnName).append(" ").append(columnType);
				if (it.hasNext()) {
					query.append(", ");
				}
			}
			query.append(" );");
			getStatementExecutor().executeStatement(query.toString());
		}
	}

	/**
	 * Executes SQL commands from a sql file. Comments are stripped, statements
	 * are separated by lines containing "go", and each :<variable name> is
	 * replaced with its value from replacements before execution.
	 * 
	 * @param file
	 *        - file for execution
	 * @param replacements
	 *        - map of variable names and their values
	 * @throws Exception
	 */
	@Override
	public void executeSqlFileTemplate(String file, Map replacements) throws Exception {
		// Statements are separated by a line that reads exactly "go" in any case, with no
		// surrounding spaces. Text after the last "go" is never executed. A FileNotFoundException
		// from opening the file is raised before the try, so it is not wrapped in
		// DeploymentException.
		StatementExecutor executor = getStatementExecutor();
		FileInputStream inStream = new FileInputStream(file);
		Scanner scanner = new Scanner(inStream);
		try {
			String sqlQuery = "";
			String doubleDash = "--";
			String beginComment = "/*";
			String endComment = "*/";
			Boolean ignoreMode = false;
			while (scanner.hasNextLine()) {
				String finalLine = "";
				String currentLine = scanner.nextLine();

				int doubleDashPosition = currentLine.indexOf(doubleDash);
				int beginCommentPosition = currentLine.indexOf(beginComment);
				int endCommentPosition = currentLine.indexOf(endComment);

				boolean lineParsed = false;
				if (shouldLineBeParsed(doubleDashPosition, beginCommentPosition, endCommentPosition)) {
					// Each pass strips one comment and then re-reads the marker positions. The
					// loop ends once the rest of the line has no markers.
					while (!lineParsed && !"".equals(currentLine)) {
						if (ignoreMode) {
							if (endCommentPosition != -1) {
								currentLine = currentLine.substring(endCommentPosition + 2, currentLine.length());
								ignoreMode = false;
							}
							else {
								lineParsed = true;
							}
						}
						else if (isDoubleDashMode(doubleDashPosition, beginCommentPosition, endCommentPosition)) {
							finalLine += currentLine.substring(0, doubleDashPosition);
							lineParsed = true;
						}
						else if (isBeginCommentMode(doubleDashPosition, beginCommentPosition, endCommentPosition)) {
							finalLine += currentLine.substring(0, beginCommentPosition);
							lineParsed = true;
							ignoreMode = true;
						}
						else if (isBeginWithEndCommentMode(doubleDashPosition, beginCommentPosition, endCommentPosition)) {
							finalLine += currentLine.substring(0, beginCommentPosition);
							if (currentLine.length() == endCommentPosition + 2) {
								lineParsed = true;
							}
							else {
								currentLine = currentLine.substring(endCommentPosition + 2, currentLine.length());
							}

						}
						else if (beginCommentPosition > endCommentPosition) {
							finalLine += currentLine.substring(0, beginCommentPosition);
							lineParsed = true;
							ignoreMode = true;
						}
						doubleDashPosition = currentLine.indexOf(doubleDash);
						beginCommentPosition = currentLine.indexOf(beginComment);
						endCommentPosition = currentLine.indexOf(endComment);
						if (!shouldLineBeParsed(doubleDashPosition, beginCommentPosition, endCommentPosition)) {
							finalLine += currentLine;
							lineParsed = true;
						}
					}
					// Lines that held comments are compared only after stripping. They are
					// appended with "\n " and, unlike plain lines, even when left empty.
					if (!"go".equals(finalLine.toLowerCase())) {
						sqlQuery += finalLine + "\n ";
					}
					else {
						executor.executeStatement(parseLine(sqlQuery, replacements));
						sqlQuery = "";
					}
				}
				else {
					// Lines without any marker that fall inside a block comment are dropped
					// entirely.
					if (ignoreMode) {
						continue;
					}
					if ("go".equals(currentLine.toLowerCase())) {
						executor.executeStatement(parseLine(sqlQuery, replacements));
						sqlQuery = "";
					}
					else {
						if (!"".equals(currentLine)) {
							sqlQuery += currentLine + "\n";
						}
					}
				}
			}
		}
		catch (IOException ex) {
			throw new DeploymentException(ex.getMessage(), ex);
		}
		finally {
			// Closes both reader and stream even when a statement fails.
			scanner.close();
			inStream.close();
		}
	}

	/**
	 * @param doubleDashPosition
	 *        - double dash position
	 * @param beginCommentPosition
	 *        - begin comment position
	 * @param endCommentPosition
	 *        - end comment position
	 * @return true - if line contains any comment marker and has to be parsed,
	 *         false - otherwise
	 */
	public boolean shouldLineBeParsed(int doubleDashPosition, int beginCommentPosition, int endCommentPosition) {
		if (doubleDashPosition == -1 && beginCommentPosition == -1 && endCommentPosition == -1) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * @param doubleDashPosition
	 *        - double dash position
	 * @param beginCommentPosition
	 *        - begin comment position
	 * @param endCommentPosition
	 *        - end comment position
	 * @return true - if sql statement followed with -- comment
	 */
	public boolean isDoubleDashMode(int doubleDashPosition, int beginCommentPosition, int endCommentPosition) {
		if ((doubleDashPosition < beginCommentPosition
				&& (doubleDashPosition < endCommentPosition || endCommentPosition == -1) && doubleDashPosition != -1)
				|| (beginCommentPosition == -1 && endCommentPosition == -1)) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * @param doubleDashPosition
	 *        - double dash position
	 * @param beginCommentPosition
	 *        - begin comment position
	 * @param endCommentPosition
	 *        - end comment position
	 * @return true - if sql statement followed with begin comment
	 */
	public boolean isBeginCommentMode(int doubleDashPosition, int beginCommentPosition, int endCommentPosition) {
		if (beginCommentPosition < doubleDashPosition && endCommentPosition == -1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * @param doubleDashPosition
	 *        - double dash position
	 * @param beginCommentPosition
	 *        - begin comment position
	 * @param endCommentPosition
	 *        - end comment position
	 * @return true - if sql statement contains a begin comment followed with
	 *         end comment
	 */
	public boolean isBeginWithEndCommentMode(int doubleDashPosition, int beginCommentPosition, int endCommentPosition) {
		if (beginCommentPosition < endCommentPosition
				&& (doubleDashPosition > beginCommentPosition || doubleDashPosition == -1)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Method is used for translation variables into its values.
	 * 
	 * @param line
	 *        - original sql statement
	 * @param replacements
	 *        - map of key-value pairs for translation
	 * @return - translated sql statement
	 */
	@Override
	public String parseLine(String line, Map replacements) {

		// Every ":key" is replaced in the map's iteration order. A key that is a prefix of
		// another, such as "id" and "idx", can rewrite part of the longer placeholder. Values must
		// be Strings, otherwise the cast fails; a null value leaves the text unchanged.
		String finalString = line;
		for (Object key : replacements.keySet()) {
			String replaceWith = (String)replacements.get(key);
			finalString = StringUtils.replace(finalString, ":" + key, replaceWith);
		}
		return finalString;
	}

	@Override
	public String[] getDropUserSql(String userName) {
		StringBuilder sql = new StringBuilder();
		// A single batch. The user is dropped before the login, and the login is dropped only when
		// the database user exists.
		sql.append("IF EXISTS (SELECT * FROM sys.database_principals WHERE name = N'")
				.append(escapeLiteral(userName)).append("') ")
				.append("BEGIN ")
				.append("DROP USER ").append(quoteIdentifier(userName)).append(" ")
				.append("DROP LOGIN ").append(quoteIdentifier(userName)).append(" ")
				.append("END");
		return new String[] {sql.toString()};
	}

	@Override
	public String[] getDropUserSql(String userName, String host) {
		NopUtils.unused(host);
		return getDropUserSql(userName);
	}

	@Override
	public String getUserNameByLoginSql(String login) {	
		// Links the database user to the server login through their shared SID.
		return "select u.name from sysusers u inner join master..syslogins l on u.sid=l.sid where l.loginname='" + escapeLiteral(login) + "'";
	}

	@Override
	public String getTablespaceListSql(boolean excludeSystem) {
		NopUtils.unused(excludeSystem);
		// TODO: Not sure what has to be done in MS SQL SERVER
		return null;
	}

	@Override
	public String getNextIdFuncName() {
		return "p_id_generator_getNext";
	}

	@Override
	public String getUserListSql() {
		return "SELECT name FROM syslogins";
	}

	@Override
	public String getConnectionListSQL(String dbName, String loginName) {
		// One row per database and login, counting connections. A null dbName or loginName drops
		// that filter.
		String result = "SELECT " +
				"    db_name(dbid) as db_name, " +
				"loginame as login_name, " +
				"count(dbid) as conn_count " +
				"FROM " +
				"    sys.sysprocesses " + 
				" WHERE " +
				"    dbid > 0";

		if (loginName != null) {
			result += " AND loginame = '" + escapeLiteral(loginName) + "'";
		}

		if (dbName != null) {
			result += " AND db_name(dbid) = '" + escapeLiteral(dbName) + "'";
		}

		result += " GROUP BY dbid, loginame";

		return result;
	}

	/**
	 * A Java null is concatenated as the bare word null, which SQL reads as NULL.
	 */
	public String getPermissionListSQL(String securable, String securableClass) {
		String securableParam = securable;
		String securableClassParam = securableClass;
		if (securableParam != null) {
			securableParam = "'" + escapeLiteral(securableParam) + "'";
		}
		if (securableClassParam != null) {
			securableClassParam = "'" + escapeLiteral(securableClassParam) + "'";
		}
		return "SELECT " +
				"    permission_name " +
				"FROM " +
				"    sys.fn_my_permissions(" + securableParam  + "," + securableClassParam + ")";
	}

	public String getIsFullTextSearchInstalled() {
		// FullTextServiceProperty returns 1 when full-text search is installed and 0 otherwise.
		return "SELECT FullTextServiceProperty('IsFullTextInstalled')";
	}

	@Override
	public long getTableSize(String fullTableName) throws SQLException {
		long result = 0;
		CallableStatement cstmt = null;
		try {
			String outputParamName = "data";
			// With one argument, sp_spaceused returns a row whose "data" column looks like "1234
			// KB". That example gives 1234 * 1024 = 1263616 bytes. An empty result gives 0, and
			// text that does not parse throws NumberFormatException.
			cstmt = getStatementExecutor().getDbConnection().prepareCall("{ call " + SP_SPACEUSED + "(?)}");
			cstmt.setString(1, fullTableName);
			cstmt.execute();
			ResultSet resultSet = cstmt.getResultSet();
			if (resultSet.next()) {
				String sizeString = resultSet.getString(outputParamName);
				sizeString = StringUtils.substringBefore(StringUtils.upperCase(sizeString), "KB");
				result = Long.parseLong(StringUtils.trim(sizeString)) * 1024;
			}
			resultSet.close();
		} finally {
			if (cstmt != null) {
				cstmt.close();
			}
		}
		return result;
	}

	@Override
	public String getSqlCheckColumnIsComputed(String schema, String tableName, String columnName) {
		return "SELECT is_computed "
				+ "FROM sys.tables t "
				+ "INNER JOIN sys.columns c ON c.object_id = t.object_id "
				+ "INNER JOIN sys.schemas s ON t.schema_id = s.schema_id "
				+ "WHERE s.name = '" + escapeLiteral(schema) + "' "
				+ "AND t.name = '" + escapeLiteral(tableName) + "' "
				+ "AND c.name = '" + escapeLiteral(columnName) + "'";
	}
}
