/*
 * Builds Oracle-dialect SQL and runs deployment steps through the inherited statement executor.
 * createDatabase creates a tablespace rather than a database. createUser then creates an account
 * whose default tablespace and quota point at that tablespace, or at USERS if none is given.
 * grantToUser does nothing unless the user already exists, so it has to follow createUser.
 * executeSqlFileTemplate reads a whole script, splits it with fileContentToStatements into
 * statements that keep PL/SQL blocks ending in '/' intact, substitutes ':key' placeholders per
 * statement and executes them in order.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraintForeignKey;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class SqlProviderOracle extends SqlProviderCommon {
    private static final String DEFAULT_TABLESPACE = "USERS";
    private static final String TEMP_TABLESPACE = "TEMP";
    /**
     * Initial datafile size and uniform extent size written into the CREATE TABLESPACE statement
     * built by createDatabase.
     */
    private static final String TABLESPACE_INITIAL_SIZE = "200M";
    private static final String TABLESPACE_UNIFORM_SIZE = "64K";
    /**
     * Comma-separated privilege list that grantToUser grants as a single clause.
     */
    private static final String APPLICATION_ADMIN_PRIVILEGES = "CREATE SESSION, CREATE TABLE, CREATE PROCEDURE";

    /**
     * When a schema is known, the table name is qualified. For example, schema APP, table ORDERS
     * and constraint FK_C give 'ALTER TABLE APP.ORDERS DISABLE CONSTRAINT FK_C'. The constraint is
     * kept and only switched off, so enabling it again needs nothing but its name.
     */
    @Override
    public String getDisableForeignKeySql(DbConstraintForeignKey constraint) {
        StringBuilder sql = new StringBuilder();
        String fullTableName = constraint.getTableName();
        if (constraint.getTableSchema() != null) {
            fullTableName = constraint.getTableSchema() + "." + fullTableName;
        }

        sql.append("ALTER TABLE " + fullTableName);
        sql.append(" DISABLE CONSTRAINT ").append(constraint.getName());
        return sql.toString();
    }

    @Override
    public String getEnableForeignKeySql(DbConstraintForeignKey constraint) {
        StringBuilder sql = new StringBuilder();
        String fullTableName = constraint.getTableName();
        if (constraint.getTableSchema() != null) {
            fullTableName = constraint.getTableSchema() + "." + fullTableName;
        }

        sql.append("ALTER TABLE " + fullTableName);
        sql.append(" ENABLE CONSTRAINT ").append(constraint.getName());
        return sql.toString();
    }

    /**
     * Treats tableSpace as the object to create, and ignores name, owner and encoding. A null or
     * empty tableSpace does nothing. The v$TABLESPACE check compares against UPPER(?), so an
     * existing tablespace is found whatever case the caller used.
     */
    @Override
    public void createDatabase(String name, String owner, String encoding, String tableSpace) throws Exception {
        NopUtils.unused(name, encoding, owner);

        StatementExecutor executor = getStatementExecutor();

        if (tableSpace == null || tableSpace.isEmpty()) {
            return;
        }

        StringBuilder checkSql = new StringBuilder();
        checkSql.append("SELECT 1 from v$TABLESPACE where name = UPPER(?)");
        if (executor.isQueryResultNotEmpty(checkSql.toString(),
                new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, tableSpace) })) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        // For example, APPDATA gives "CREATE TABLESPACE APPDATA LOGGING DATAFILE 'APPDATA.dbf'
        // SIZE 200M EXTENT MANAGEMENT LOCAL UNIFORM SIZE 64K".
        sql.append("CREATE TABLESPACE ").append(tableSpace).append(" LOGGING").append(" DATAFILE '")
                .append(tableSpace).append(".dbf'").append(" SIZE ").append(TABLESPACE_INITIAL_SIZE)
                .append(" EXTENT MANAGEMENT LOCAL UNIFORM SIZE ").append(TABLESPACE_UNIFORM_SIZE);
        executor.executeStatement(sql.toString());
    }

    @Override
    public String getIsDatabaseExistsSQL() {
        return "select 1 from v$database where name = ?";
    }

    @Override
    public String getDatabaseListSQL(boolean excludeSysDatabases) {
        // The flag is ignored, and the query returns the single database the connection is
        // attached to.
        NopUtils.unused(excludeSysDatabases);
        return "select name from v$database";
    }

    /**
     * Names come back qualified as OWNER.TABLE, which is the form getTableSize splits on its first
     * dot.
     */
    @Override
    public String getTableListSQLQuery() {
        return "select OWNER||'.'||TABLE_NAME from all_tables";
    }

    /**
     * Nothing happens unless both userName and password are non-empty. An existing user is matched
     * case-insensitively through UPPER(?). The password is double-quoted, so its case is kept,
     * while the unquoted user name is folded to upper case by Oracle.
     */
    @Override
    public void createUser(String userName, String password, String schema, String tableSpace) throws Exception {
        NopUtils.unused(schema);

        StatementExecutor executor = getStatementExecutor();
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return;
        }

        if (executor.isQueryResultNotEmpty(getUserExistenceCheckSql(),
                new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, userName) })) {
            return;
        }

        String tablespace = tableSpace;
        if (tablespace == null || tablespace.isEmpty()) {
            tablespace = DEFAULT_TABLESPACE;
        }

        StringBuilder sql = new StringBuilder();
        // For example, app with secret and no tablespace gives 'CREATE USER app IDENTIFIED BY
        // "secret" DEFAULT TABLESPACE USERS QUOTA UNLIMITED ON USERS TEMPORARY TABLESPACE TEMP
        // ACCOUNT UNLOCK'.
        sql.append("CREATE USER ").append(userName).append(" IDENTIFIED BY \"").append(password).append("\"")
                .append(" DEFAULT TABLESPACE ").append(tablespace).append(" QUOTA UNLIMITED ON ").append(tablespace)
                .append(" TEMPORARY TABLESPACE ").append(TEMP_TABLESPACE).append(" ACCOUNT UNLOCK");
        executor.executeStatement(sql.toString());

    }

    /**
     * A null or empty name returns without any query, and an unknown user returns after the
     * existence check. Each call on an existing user issues the GRANT again.
     */
    public void grantToUser(String userName) throws Exception {
        StatementExecutor executor = getStatementExecutor();
        if (userName == null || userName.isEmpty()) {
            return;
        }

        if (!executor.isQueryResultNotEmpty(getUserExistenceCheckSql(),
                new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, userName) })) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("GRANT ").append(APPLICATION_ADMIN_PRIVILEGES).append(" TO ").append(userName);
        executor.executeStatement(sql.toString());

    }

    @Override
    public String getUserExistenceCheckSql() {
        // Binds one parameter and upper-cases it on the server, so 'app' finds APP.
        return "SELECT 1 FROM dba_users WHERE username = UPPER(?)";
    }

    /**
     * Always throws DeploymentException, so deployment code must not call this for Oracle.
     */
    @Override
    public void createSchema(String schema, String owner) throws Exception {
        NopUtils.unused(schema, owner);
        throw new DeploymentException("The createSchema is not supported for Oracle");
    }

    @Override
    public void createTable(String name, String schema, String tableSpace, Map<String, String> columnsMap)
            throws Exception {
        NopUtils.unused(schema, name, tableSpace, columnsMap);
    }

    @Override
    public void executeSqlFileTemplate(String file, Map replacements) throws Exception {
        // The file is decoded with the platform default charset.
        String fileContent = FileUtils.readFileToString(new File(file), Charset.defaultCharset());
        List<String> statements = fileContentToStatements(fileContent);
        for (String sql : statements) {
            // Placeholders are substituted only after splitting, so a replacement value containing
            // ';' or '/' cannot change where statements are split.
            getStatementExecutor().executeStatement(parseLine(sql, replacements));
        }
    }

    /**
     * Uses the same substitution as the MySQL provider: each ':key' is replaced by its String
     * value, in the map's iteration order.
     */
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
     * Splits script text into statements without their terminators. A plain statement ends on a
     * line containing ';'. A PL/SQL unit (CREATE [OR REPLACE] FUNCTION, PROCEDURE, TRIGGER or
     * PACKAGE, or any line containing DECLARE) is collected, inner semicolons included, until a
     * line holding only '/'.
     */
    public List<String> fileContentToStatements(String fileContent) {
        List<String> statements = new ArrayList<String>();

        boolean longCommentWasStarted = false;
        boolean procedureDefinitionWasStarted = false;
        StringBuilder currentSql = new StringBuilder();

        // Collapses the whitespace between CREATE, OR, REPLACE and the unit keyword so the
        // per-line check below sees the header on one line. For example, 'create or\n  replace
        // procedure' becomes 'create or replace procedure'. Without OR REPLACE, the empty groups
        // leave 'create   procedure', which the later \s+ still accepts.
        String normalizedContent = fileContent.replaceAll(
                "(?i)(\\bcreate\\b)\\s+(\\bor\\b)*\\s*(\\breplace\\b)*\\s*(\\bfunction\\b|\\bprocedure\\b|\\btrigger\\b|\\bpackage\\b)",
                "$1 $2 $3 $4");
        // Runs of newlines, together with the whitespace around them (including \r), act as one
        // separator. Inner lines therefore arrive trimmed, and blank lines are absorbed.
        for (String line : normalizedContent.split("[\\s\\t]*\\n+[\\s\\t]*")) {
            // skip empty lines or one-line comments
            if (line.isEmpty() || line.matches("[\\s\\t]*(?:--.+)*")) {
                continue;
            }

            // skip multi-line comments
            if ((!longCommentWasStarted && line.matches("[\\s\\t]*/\\*.*"))
                    || (longCommentWasStarted && line.matches(".*\\*/.*"))) {
                longCommentWasStarted = !longCommentWasStarted;
            } else if (!longCommentWasStarted) {
                // A whole-word DECLARE anywhere in a line also starts block mode, so an anonymous
                // block must end with a '/' line too.
                if (line.toLowerCase()
                        .matches("(?i).*create\\s+(?:or\\sreplace\\s)*(?:function|procedure|trigger|package).*")
                        || line.toLowerCase().matches(".*\\bdeclare\\b.*")) {
                    procedureDefinitionWasStarted = true;
                }

                // Only a line that is exactly '/' ends the block, and the slash is not included in
                // the statement.
                if (procedureDefinitionWasStarted && line.matches("/")) { // final slash - end of the procedure
                                                                          // definition treat previous part as a
                                                                          // separate statement.
                    procedureDefinitionWasStarted = false;
                    statements.add(currentSql.toString());
                    currentSql = new StringBuilder();
                    continue;
                } else if (line.matches(".+;.*") && !procedureDefinitionWasStarted) { // pattern for a final string of
                                                                                      // a new statement
                    String finalLine = line.replaceAll(";.*", "");
                    if (currentSql.length() > 0) {
                        currentSql.append("\n");
                    }

                    currentSql.append(finalLine);
                    String sql = currentSql.toString();
                    // Parsing stops only when the whole statement text is 'quit' in any case. The
                    // statements collected so far are returned and the rest of the file is never
                    // split.
                    if (sql.toLowerCase().matches("quit")) { // 'quit' keyword also used as terminator of execution in a
                                                             // files.
                        return statements;
                    }

                    statements.add(sql);
                    currentSql = new StringBuilder();
                } else {
                    // part of a multi-line statement
                    if (currentSql.length() > 0) {
                        currentSql.append("\n");
                    }

                    currentSql.append(line);
                }
            }
        }

        // A trailing statement or block with no ';' or '/' is still returned, for example a final
        // 'commit' line.
        if (currentSql.length() > 0) {
            statements.add(currentSql.toString());
        }

        return statements;
    }

    /**
     * CASCADE also drops every object the user owns. A single statement is returned, so the array
     * has one element.
     */
    @Override
    public String[] getDropUserSql(String userName) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP USER ").append(userName).append(" CASCADE");

        return new String[] { sql.toString() };
    }

    /**
     * Oracle accounts have no host part, so host is ignored and the single-argument form is used.
     */
    @Override
    public String[] getDropUserSql(String userName, String host) {
        NopUtils.unused(host);
        return getDropUserSql(userName);
    }

    @Override
    public String getUserNameByLoginSql(String login) {
        NopUtils.unused(login);
        return "";
    }

    /**
     * Lists tablespaces visible to the connected user. excludeSystem removes the five names in the
     * list.
     */
    @Override
    public String getTablespaceListSql(boolean excludeSystem) {
        String query = "SELECT tablespace_name FROM user_tablespaces";

        if (excludeSystem) {
            query += " WHERE tablespace_name not in('SYSTEM','UNDO','TEMP','USERS','SYSAUX')";
        }

        return query;
    }

    @Override
    public String getUserListSql() {
        return "SELECT username FROM dba_users";
    }

    /**
     * Combines system privileges granted directly to the current user with those received through
     * roles granted to that user. ORDER BY 1 sorts the result by user name.
     */
    public String getPrivilegesListSQL() {
        return "SELECT "
                + "    username, privilege, admin_option FROM     sys.user_sys_privs "
                + "UNION "
                + "SELECT "
                + "    rp.username, rsp.privilege, rsp.admin_option FROM     sys.user_role_privs rp "
                + "JOIN sys.role_sys_privs rsp ON (rp.granted_role = rsp.role) " + "ORDER BY 1";
    }

    @Override
    public String getSchemaListSQL() {
        return null;
    }

    /**
     * The 'true = true' condition lets each optional filter be appended with AND. Values are
     * compared with LIKE, and GROUP BY collapses sessions to one row per schema and user pair,
     * with no count.
     */
    @Override
    public String getConnectionListSQL(String schemaName, String userName) {
        String result = "SELECT " + "    schemaname as schema_name, " + "username as user_name " + "FROM "
                + "    v$session " + "WHERE " + "    true = true";
        if (userName != null)
            result += " AND username like '" + userName + "'";
        if (schemaName != null)
            result += " AND schemaname like '" + schemaName + "'";

        result += " GROUP BY schemaname, username";
        return result;
    }

    /**
     * Accepts OWNER.TABLE or a bare table name. It reads the segment's bytes as total_size from
     * the result set returned by fetch, or returns 0 when fetch yields null.
     */
    @Override
    public long getTableSize(String fullTableName) throws SQLException {
        long result = 0;
        StatementExecutor executor = getStatementExecutor();
        StatementReader reader = null;
        ResultSet resultSet = null;
        try {
            String sql = getTableSizeSQL(fullTableName);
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
     * Splits at the first dot, so 'APP.ORDERS' gives owner APP and segment ORDERS. Both are
     * compared exactly as given, so they must match the dictionary's case, which is upper case for
     * unquoted names. A bare name matches that table under every owner.
     */
    private String getTableSizeSQL(String fullTableName) {
        String tableName = fullTableName;
        String schemaName = null;

        if (StringUtils.contains(fullTableName, ".")) {
            schemaName = StringUtils.substringBefore(fullTableName, ".");
            tableName = StringUtils.substringAfter(fullTableName, ".");
        }

        StringBuilder result = new StringBuilder()
                .append("SELECT owner owner, segment_name table_name, bytes total_size").append(" FROM dba_segments")
                .append(" WHERE segment_type = 'TABLE'");
        if (schemaName != null) {
            result.append(" AND owner = '" + schemaName + "'");
        }
        if (tableName != null) {
            result.append(" AND segment_name = '" + tableName + "'");
        }
        return result.toString();
    }
}
