/*
 * Builds MySQL-dialect SQL text and runs deployment steps through the statement executor inherited
 * from SqlProviderCommon. Most methods only return SQL strings. createDatabase and createUser
 * first run a parameterized existence query and then execute the generated statements, so a
 * repeated run skips objects that already exist. executeSqlFileTemplate streams a script line by
 * line. It strips block comments and trailing double-dash comments, substitutes ':key'
 * placeholders with parseLine, honours DELIMITER lines, and executes each statement as soon as its
 * text ends with the current delimiter. Several overrides return an empty string or null, or do
 * nothing.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraintForeignKey;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class SqlProviderMySql extends SqlProviderCommon {
    /**
     * Prefix of a script line that changes the statement terminator. It is matched
     * case-insensitively at the start of a line, and because of the trailing space a bare
     * 'DELIMITER' does not match.
     */
    private static final String DELIMITER_KEYWORD = "DELIMITER ";

    /**
     * Drops the constraint rather than suspending it, so getEnableForeignKeySql has to recreate it
     * from the same descriptor. For example, table orders with constraint fk_cust gives 'ALTER
     * TABLE orders DROP FOREIGN KEY fk_cust'.
     */
    @Override
    public String getDisableForeignKeySql(DbConstraintForeignKey constraint) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE " + constraint.getTableName());
        sql.append(" DROP FOREIGN KEY " + constraint.getName());
        return sql.toString();
    }

    @Override
    public String getEnableForeignKeySql(DbConstraintForeignKey constraint) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE " + constraint.getTableName());
        sql.append(" ADD CONSTRAINT " + constraint.getName());
        // The constraint name is emitted twice: once as the constraint symbol after ADD CONSTRAINT
        // and once as the index name after FOREIGN KEY.
        sql.append(" FOREIGN KEY " + constraint.getName() + " (");

        // Each field list needs at least one entry, because next() runs before hasNext() is
        // checked and an empty list throws NoSuchElementException. The first column is wrapped in
        // backticks, and each later one is appended after a comma.
        Iterator<String> fieldsIter = constraint.getFields().iterator();
        sql.append("`" + fieldsIter.next() + "`");
        while (fieldsIter.hasNext()) {
            sql.append(",");
            sql.append(fieldsIter.next());
        }
        sql.append(")");

        sql.append(" REFERENCES " + constraint.getReferenceTable() + " (");
        fieldsIter = constraint.getReferenceFields().iterator();
        sql.append("`" + fieldsIter.next() + "`");
        while (fieldsIter.hasNext()) {
            sql.append(",");
            sql.append(fieldsIter.next());
        }
        sql.append(")");
        sql.append("ON DELETE RESTRICT ON UPDATE RESTRICT");
        return sql.toString();
    }

    /**
     * Paired with getEnableIndexSql. Both use the table name exactly as given, with no quoting or
     * schema prefix.
     */
    @Override
    public String getDisableIndexSql(String tableName) {
        return "ALTER TABLE " + tableName + " DISABLE KEYS";
    }

    @Override
    public String getEnableIndexSql(String tableName) {
        return "ALTER TABLE " + tableName + " ENABLE KEYS";
    }

    /**
     * Binds name as one string parameter to the schemata lookup and executes nothing if any row
     * comes back. owner and tableSpace are passed on but ignored by getCreateDatabaseSQL.
     */
    @Override
    public void createDatabase(String name, String owner, String encoding, String tableSpace) throws Exception {
        StatementExecutor executor = getStatementExecutor();

        if (executor.isQueryResultNotEmpty(getIsDatabaseExistsSQL(), new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, name) })) {
            return;
        }

        executor.executeStatement(getCreateDatabaseSQL(name, owner, encoding, tableSpace));
    }

    /**
     * Package-private builder. For example, name app with encoding utf8mb4 gives 'create database
     * app character set utf8mb4'. An empty or null encoding omits the clause, and a null or empty
     * name returns an empty string instead of SQL.
     */
    String getCreateDatabaseSQL(String name, String owner, String encoding, String tableSpace) throws Exception {
        NopUtils.unused(owner, tableSpace);

        StringBuilder query = new StringBuilder("create database ");

        if (name != null && !"".equals(name)) {
            query.append(name);
        } else {
            return "";
        }

        if (encoding != null && !"".equals(encoding)) {
            query.append(" character set ").append(encoding);
        }

        return query.toString();
    }

    @Override
    public String getIsDatabaseExistsSQL() {
        return "select 1 from information_schema.schemata where schema_name = ?";
    }

    /**
     * With excludeSysDatabases, the three schemas named in the list are filtered out. Without it,
     * every schema visible to the connection is listed.
     */
    @Override
    public String getDatabaseListSQL(boolean excludeSysDatabases) {
        String result = "select schema_name from information_schema.schemata";

        if (excludeSysDatabases) {
            result += " where schema_name not in('information_schema', 'mysql', 'performance_schema')";
        }
        return result;
    }

    @Override
    public String getTableListSQLQuery() {
        return "SHOW TABLES";
    }

    @Override
    public void createSchema(String schema, String owner) throws Exception {
        NopUtils.unused(schema, owner);
        // schema is not necessary in mysql
    }

    /**
     * Returns without any query for a null or empty user name. The existence check binds host '%',
     * which is the host MySQL assigns when 'create user' names no host and the one the grant below
     * targets. The create must run before the grant, because the grant names the account just
     * created.
     */
    @Override
    public void createUser(String userName, String password, String schema, String tableSpace) throws Exception {
        NopUtils.unused(schema, tableSpace);

        StatementExecutor executor = getStatementExecutor();

        if (userName == null || "".equals(userName)) {
            return;
        } else {
            if (executor.isQueryResultNotEmpty(getUserExistenceCheckSql(), new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, userName),
                    DbFieldFactory.newField(DbFieldType.STRING, "%") })) {
                return;
            }
        }

        executor.executeStatement(getCreateUserSQL(userName, password));
        executor.executeStatement(getGrantPermissionsToUserSQL(userName));

    }

    /**
     * For example, bob with secret gives "create user bob identified by 'secret'". An empty or
     * null password omits the identified-by clause, and an empty name yields an empty string.
     */
    String getCreateUserSQL(String userName, String password) throws Exception {
        StringBuilder query = new StringBuilder("create user ");

        if (userName != null && !"".equals(userName)) {
            query.append(userName);
        } else {
            return "";
        }

        if (password != null && !"".equals(password)) {
            query.append(" identified by ").append("'").append(password).append("'");
        }

        return query.toString();
    }

    /**
     * Grants every privilege on every database to the user at host '%'. For example, bob gives
     * "GRANT ALL ON *.* TO 'bob'@'%'".
     */
    String getGrantPermissionsToUserSQL(String userName) throws Exception {
        StringBuilder queryGrants = new StringBuilder("GRANT ALL ON *.* TO '");
        queryGrants.append(userName).append("'@'%'");

        return queryGrants.toString();
    }

    /**
     * Takes two positional parameters, user first and host second, which is the order createUser
     * binds them in.
     */
    @Override
    public String getUserExistenceCheckSql() {
        return "select 1 from mysql.user where user = ? and host = ?";
    }

    /**
     * Ignores all arguments and creates nothing for this dialect.
     */
    @Override
    public void createTable(String name, String schema, String tableSpace, Map<String, String> columnsMap) throws Exception {
        NopUtils.unused(name, schema, tableSpace, columnsMap);
    }

    /**
     * Statements are executed one at a time as they complete, so an exception from one stops the
     * remaining lines from being read. The try-with-resources closes both the scanner and the
     * stream in either case.
     */
    @Override
    public void executeSqlFileTemplate(String file, Map replacements) throws Exception {
        StatementExecutor executor = getStatementExecutor();

        File sqlFile = new File(file);

        try (FileInputStream inStream = new FileInputStream(sqlFile); Scanner scanner = new Scanner(inStream);) {

            String sqlQuery = "";
            String statementsDelimiter = ";";
            Boolean ignoreMode = false;

            while (scanner.hasNextLine()) {
                String thisLine = scanner.nextLine();

                if (thisLine.contains("/*") && thisLine.contains("*/")) {
                    thisLine = thisLine.substring(0, thisLine.indexOf("/*")) + thisLine.substring(thisLine.indexOf("*/") + 2);
                } else if (!ignoreMode && thisLine.contains("/*")) {
                    ignoreMode = true;
                    thisLine = thisLine.substring(0, thisLine.indexOf("/*"));
                } else if (ignoreMode && thisLine.contains("*/")) {
                    ignoreMode = false;
                    thisLine = thisLine.substring(thisLine.indexOf("*/") + 2);
                } else if (ignoreMode) {
                    continue;
                }

                // A DELIMITER line only changes the terminator and is never added to a statement.
                // For example, 'DELIMITER $$' makes $$ the terminator, so a procedure body with
                // inner semicolons stays one statement until a line ends with $$.
                if (thisLine.regionMatches(true, 0, DELIMITER_KEYWORD, 0, DELIMITER_KEYWORD.length())) {
                    statementsDelimiter = thisLine.substring(DELIMITER_KEYWORD.length()).trim();
                } else {
                    // Placeholders are replaced per line before the line is appended, and lines
                    // are joined with a newline.
                    thisLine = parseLine(thisLine, replacements);
                    if (sqlQuery.equals("")) {
                        sqlQuery = thisLine;
                    } else {
                        sqlQuery = sqlQuery + "\n" + thisLine;
                    }
                    // Cuts a trailing '-- ' comment off the line just added, so a terminator
                    // written after the comment marker does not end the statement.
                    sqlQuery = excludeDoubleDishesCommentFromSQL(sqlQuery, thisLine);

                    // The check runs on trimmed text, so whitespace after the delimiter is
                    // allowed. The delimiter is then removed before execution, so 'select 1;' runs
                    // as 'select 1'.
                    if (!sqlQuery.equals("") && sqlQuery.trim().endsWith(statementsDelimiter)) {
                        sqlQuery = sqlQuery.trim();
                        sqlQuery = sqlQuery.substring(0, sqlQuery.length() - statementsDelimiter.length());

                        executor.executeStatement(sqlQuery);
                        sqlQuery = "";
                    }
                }
            }

            // Text left without a terminator at end of file runs as a final statement, while blank
            // leftovers are skipped.
            if (StringUtils.isNotBlank(sqlQuery)) {
                executor.executeStatement(sqlQuery);
            }
        }
    }

    @Override
    public String parseLine(String line, Map replacements) {
        String res = line;
    
        for (Object key : replacements.keySet()) {
            String replaceWith = (String) replacements.get(key);
            res = StringUtils.replace(res, ":" + key, replaceWith);
        }
    
        return res;
    }

    /**
     * Returns the revoke statement first and the drop statement second, to be run in array order.
     * With no host part, the account addressed is the user at MySQL's default host '%'.
     */
    @Override
    public String[] getDropUserSql(String userName) {
        StringBuilder revokeSql = new StringBuilder();
        revokeSql.append("REVOKE ALL PRIVILEGES, GRANT OPTION FROM ").append(userName);

        StringBuilder dropSql = new StringBuilder();
        dropSql.append("DROP USER ").append(userName);

        return new String[] { revokeSql.toString(), dropSql.toString() };
    }

    @Override
    public String[] getDropUserSql(String userName, String host) {
        StringBuilder revokeSql = new StringBuilder();
        String hostFormatted;

        if (!host.equalsIgnoreCase("localhost")) {
            hostFormatted = "'" + host + "'";
        } else {
            hostFormatted = host;
        }
        revokeSql.append("REVOKE ALL PRIVILEGES, GRANT OPTION FROM ").append(userName);
        revokeSql.append("@");
        revokeSql.append(hostFormatted);

        StringBuilder dropSql = new StringBuilder();
        dropSql.append("DROP USER ").append(userName);
        dropSql.append("@");
        dropSql.append(hostFormatted);

        return new String[] { revokeSql.toString(), dropSql.toString() };
    }

    /**
     * Returns an empty string, and getTablespaceListSql below returns null, because neither query
     * is built for this dialect.
     */
    @Override
    public String getUserNameByLoginSql(String login) {
        NopUtils.unused(login);
        return "";
    }

    @Override
    public String getTablespaceListSql(boolean excludeSystem) {
        NopUtils.unused(excludeSystem);
        return null;
    }

    /**
     * This method takes SQL query - 'sql' and its last line 'lastLine' and cuts the query to exclude a double dashes
     * comment at the end of the query. A "-- " found in the last line is treated as a comment start only when the
     * number of apostrophes before it is even, i.e. it is not a part of a quoted string.
     * 
     * @param sql - SQL query string that might contain a comment string
     * @param lastLine - last line of the SQL query
     * @return - sql query cut to exclude a double dashes comment (if it exists)
     * 
     */
    public String excludeDoubleDishesCommentFromSQL(String sql, String lastLine) {
    
        String outSQL = sql;
        int startPos = 0;
        // Only the exact sequence '-- ' with a trailing space is searched for, so '--x' is never
        // treated as a comment start.
        int curPos = lastLine.indexOf("-- ", startPos);
        Boolean commentStarted = false;
        int queryLen = outSQL.length();
        int lineLen = lastLine.length();
    
        while ((curPos != -1) && !commentStarted) {
            // The expression queryLen - (lineLen - curPos) maps a position in lastLine onto sql,
            // which ends with lastLine. For example, with sql "select 1\nx -- c" (length 15),
            // lastLine "x -- c" (length 6) and curPos 2, the cut is at 11, giving "select 1\nx ".
            // The apostrophe count covers the whole query, not just the last line.
            if (numberOfApostrophesIsEven(sql.substring(0, queryLen - (lineLen - curPos)))) {
                outSQL = outSQL.substring(0, queryLen - (lineLen - curPos));
                commentStarted = true;
            } else {
                // This marker lies inside a quoted string, so the search resumes after it. The
                // loop ends at the first marker with an even count, or when none is left.
                startPos = curPos + "-- ".length();
                curPos = lastLine.indexOf("-- ", startPos);
            }
        }
        return outSQL;
    }

    @Override
    public String getUserListSql() {
        return "SELECT user FROM mysql.user";
    }

    /**
     * The 'true = true' condition lets each optional filter be appended with AND, and a null
     * argument simply drops its filter. Values are compared with LIKE, so % and _ act as
     * wildcards. Rows count connections for each user and database pair.
     */
    @Override
    public String getConnectionListSQL(String dbName, String userName) {
        String result = "SELECT " + "    db as db_name, " + "user as user_name, " + "count(id) as conn_count "
                + "FROM " + "    information_schema.processlist " + "WHERE " + "    true = true";
        if (userName != null)
            result += " AND user like '" + userName + "'";
        if (dbName != null)
            result += " AND db like '" + dbName + "'";

        result += " GROUP BY user_name, db_name";
        return result;
    }

    /**
     * A grantee looks like 'user'@'host'. The WHERE clause keeps the part before @ and strips the
     * quotes before comparing it with username, so every host of that user matches. A blank
     * username returns all rows.
     */
    public String getPrivilegesListSQL(String username) {
        String sql = "SELECT " + "    grantee, privilege_type, is_grantable " + "FROM "
                + "    information_schema.user_privileges";
        if (StringUtils.isNotBlank(username))
            sql += " WHERE REPLACE(SUBSTRING_INDEX(grantee, '@', 1),\"'\",\"\") = '" + username + "'";

        return sql;
    }

    /**
     * Returns null, since no schema listing is built for this dialect.
     */
    @Override
    public String getSchemaListSQL() {
        return null;
    }

    /**
     * Uses the connection's current catalog as the database name. It reads total_size from the
     * result set returned by fetch, or returns 0 when fetch yields null. In the finally block the
     * result set is closed before the reader.
     */
    @Override
    public long getTableSize(String tableName) throws SQLException {
        long result = 0;
        StatementExecutor executor = getStatementExecutor();
        StatementReader reader = null;
        ResultSet resultSet = null;
        try {
            String sql = getTableSizeSQL(executor.getDbConnection().getCatalog(), tableName);
            reader = executor.executeReader(sql);
            resultSet = reader.fetch();
            if (resultSet != null) {
                result = resultSet.getLong("total_size");
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return result;
    }

    /**
     * total_size is data_length plus index_length in bytes. A null dbName or tableName drops that
     * filter, while getTableSize reads only total_size from whatever fetch returns.
     */
    protected String getTableSizeSQL(String dbName, String tableName) {
        StringBuilder result = new StringBuilder()
                .append("SELECT table_name AS table_name, table_rows AS 'row_count', (data_length + index_length) AS 'total_size'")
                .append(" FROM information_schema.TABLES").append(" WHERE true=true");
        if (dbName != null) {
            result.append(" AND information_schema.TABLES.table_schema='" + dbName + "'");
        }
        if (tableName != null) {
            result.append(" AND information_schema.TABLES.table_name='" + tableName + "'");
        }
        return result.toString();
    }
}
