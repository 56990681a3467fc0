/*
 * Builds PostgreSQL statements for deployment and runs some of them: DDL for databases, schemas,
 * users, tables, primary-key indexes and foreign keys, plus catalog queries that list databases,
 * tables, users, tablespaces, schemas and connections. Each create method first runs an existence
 * query through the StatementExecutor from getStatementExecutor, passing the lowercased name as a
 * parameter, and issues the create statement only when that query returns no row.
 * executeSqlFileTemplate reads a script line by line, strips block comments and trailing
 * double-dash comments, substitutes placeholders through parseLine, and executes each statement
 * once it ends in a semicolon outside a $BODY$ block. Non-primary index SQL is left to
 * SqlProviderCommon.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraintForeignKey;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbIndex;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Most methods here only build strings; createDatabase, createSchema, createUser, createTable,
 * executeSqlFileTemplate and getTableSize run SQL through the executor obtained from the
 * superclass.
 */
public class SqlProviderPostgres extends SqlProviderCommon {

    /**
     * Disabling is done by dropping the constraint, so re-enabling has to rebuild it from the same
     * DbConstraintForeignKey through getEnableForeignKeySql. Example: schema app, table orders,
     * name fk_cust gives "ALTER TABLE app.orders DROP CONSTRAINT fk_cust".
     */
    @Override
    public String getDisableForeignKeySql(final DbConstraintForeignKey constraint) {
        final StringBuilder result = new StringBuilder();
                       
        String fullTableName = constraint.getTableName();
        if (constraint.getTableSchema() != null) {
            fullTableName = constraint.getTableSchema() + "." + fullTableName;
        }
        
        result.append("ALTER TABLE " + fullTableName);
        result.append(" DROP CONSTRAINT " + constraint.getName());
        
        return result.toString();
    }

    @Override
    public String getEnableForeignKeySql(final DbConstraintForeignKey constraint) {
        final StringBuilder result = new StringBuilder();
        
        String fullTableName = constraint.getTableName();
        if (constraint.getTableSchema() != null) {
            fullTableName = constraint.getTableSchema() + "." + fullTableName;
        }
        // The referenced table is qualified separately, so source and target may sit in different
        // schemas.
        String fullRefTableName = constraint.getReferenceTable();
        if (constraint.getReferenceTableSchema() != null) {
            fullRefTableName = constraint.getReferenceTableSchema() + "." + fullRefTableName;
        }
        
        result.append("ALTER TABLE " + fullTableName);
        result.append(" ADD CONSTRAINT " + constraint.getName());
        result.append(" FOREIGN KEY ");
        result.append("(");
        // The first field is appended without a hasNext check, so getFields and getReferenceFields
        // must each hold at least one element, or next throws NoSuchElementException.
        Iterator<String> fieldsIter = constraint.getFields().iterator();
        result.append(fieldsIter.next());
        while(fieldsIter.hasNext()) {
            result.append(",");
            result.append(fieldsIter.next());
        }
        result.append(")");
        result.append(" REFERENCES " + fullRefTableName);
        result.append("(");
        fieldsIter = constraint.getReferenceFields().iterator();
        result.append(fieldsIter.next());
        while(fieldsIter.hasNext()) {
            result.append(",");
            result.append(fieldsIter.next());
        }
        result.append(")");
        
        // The two arrays are paired by index: the UPDATE_RULE attribute supplies the ON UPDATE
        // action and DELETE_RULE supplies ON DELETE.
        final String[] rulesAttributes = {
            "UPDATE_RULE", "DELETE_RULE"  
        };
        
        final String[] rules = {
            " ON UPDATE", " ON DELETE" 
        };
        
        for(int i=0; i<2; i++) {
            result.append(rules[i]);
            
            // The attribute holds a numeric rule code that FkRule.byIndex turns into an enum; a
            // missing or non-numeric attribute makes Integer.parseInt throw NumberFormatException.
            final JdbcConstants.FkRule rule = JdbcConstants.FkRule.byIndex(Integer.parseInt(constraint.getAttribute(rulesAttributes[i])));
            switch (rule) {
            case CASCADE: result.append(" CASCADE");
                break;
            case NO_ACTION: result.append(" NO ACTION");
                break;
            case RESTRICT: result.append(" RESTRICT");
                break;
            case SET_DEFAULT: result.append(" SET DEFAULT");
                break;
            case SET_NULL: result.append(" SET NULL");  
                break; 
            default:
                break;
            }
        }
        
        return result.toString();
    }

    @Override
    public void createDatabase(final String name, final String owner, final String encoding, final String tableSpace) throws Exception {
        final StatementExecutor executor = getStatementExecutor();
        // The name is lowercased because PostgreSQL folds unquoted identifiers, so CREATE DATABASE
        // MyDb is stored in pg_database as mydb.
        if (executor.isQueryResultNotEmpty(
                getIsDatabaseExistsSQL(), new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, StringUtils.lowerCase(name))})) {
            return;
        }
        executor.executeStatement(getCreateDatabaseSQL(name, owner, encoding, tableSpace));
    }

    @Override
    public String getDropDatabaseSQL(final String name) {
        return "DROP DATABASE " + name;
    }
    
    /**
     * Example: name shop, owner app, encoding UTF8 and an empty tablespace give "create database
     * shop owner app encoding 'UTF8'". A null or empty name returns "", and each optional clause
     * is skipped when its value is null or empty.
     */
    String getCreateDatabaseSQL(final String name, final String owner, final String encoding, final String tableSpace) throws Exception {
        final StringBuilder query = new StringBuilder("create database ");
        if (name == null || "".equals(name)) {
            return "";
        } else {
            query.append(name); 
        }
        if (owner != null && !"".equals(owner)) {
            query.append(" owner ").append(owner); 
        }
        if (encoding != null && !"".equals(encoding)) {
            query.append(" encoding ").append("'").append(encoding).append("'"); 
        }
        if (tableSpace != null && !"".equals(tableSpace)) {
            query.append(" tablespace ").append(tableSpace); 
        }
        return query.toString();
    }

    @Override
    public String getIsDatabaseExistsSQL() {
        return "select 1 from pg_database where datname = ?";
    }
    
    @Override
    public String getDatabaseListSQL(boolean excludeSysDatabases) {
        final String result = "select datname from pg_database";
        if (excludeSysDatabases) {
            // Leaves out the default maintenance database and the two template databases that
            // every PostgreSQL cluster has.
            return result + " where datname not in ('postgres', 'template0', 'template1')";
        } else {
            return result;
        }
    }
    
    @Override
    public String getTableListSQLQuery() {
        // Concatenation with || returns each name as schema.table. Only base tables are listed, so
        // views are excluded, as are the system schemas.
        return "SELECT table_schema||'.'||table_name FROM information_schema.tables" +
        		" WHERE table_type = 'BASE TABLE'" +
        		" AND table_schema NOT IN ('pg_catalog', 'information_schema')";
    }

    @Override
    public void createSchema(final String schema, final String owner) throws Exception {
        final StatementExecutor executor = getStatementExecutor();
        // Lowercased for the same identifier-folding reason as in createDatabase, because
        // pg_namespace stores folded names.
        if (executor.isQueryResultNotEmpty(
                getIsSchemaExistsSQL(), new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, StringUtils.lowerCase(schema))})) {
            return;
        }
        executor.executeStatement(getCreateSchemaSQL(schema, owner));
    }
    
    String getIsSchemaExistsSQL() {
        return "select 1 from pg_namespace where nspname = ?";
    }
        
    /**
     * The authorization clause makes the owner own the new schema. Example: schema sales and owner
     * app give "create schema sales authorization app".
     */
    String getCreateSchemaSQL(final String schema, final String owner) throws Exception {
        final StringBuilder query = new StringBuilder("create schema ");
        if (schema == null || "".equals(schema)) {
            return "";
        } else {
            query.append(schema); 
        }
        if (owner != null && !"".equals(owner)) {
            query.append(" authorization ").append(owner); 
        }
        return query.toString();
    }

    /**
     * The owner is concatenated before the schema is checked, but an empty schema still yields "".
     * Only the schema is lowercased. Example: owner app and schema Sales give "ALTER USER app SET
     * search_path TO sales".
     */
    String getCreateSchemaSetSearchPathSQL(String schema, String owner) throws Exception {
        final StringBuilder querySetSearchPath = new StringBuilder("ALTER USER " + owner + " SET search_path TO ");
        if (schema == null || "".equals(schema)) {
            return "";
        } else {
            querySetSearchPath.append(schema.toLowerCase());
        }
        return querySetSearchPath.toString();
    }
    
    @Override
    public void createUser(final String userName, final String password, final String schema, final String tableSpace) throws Exception {
        // Tablespaces play no part in creating PostgreSQL roles, so this argument is ignored.
        NopUtils.unused(tableSpace);
        final StatementExecutor executor = getStatementExecutor();
        // An empty user name returns before any query is sent.
        if (userName == null || "".equals(userName)) {
            return;
        }
        // When the user already exists, the method returns early, so its password and search path
        // are left unchanged.
        if (executor.isQueryResultNotEmpty(
                getUserExistenceCheckSql(), new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, StringUtils.lowerCase(userName))})) {
            return;
        }
        executor.executeStatement(getCreateUserSQL(userName, password));
        if (schema != null && !"".equals(schema)) {
            // Runs only after the create statement, because ALTER USER needs the role to exist.
            executor.executeStatement(getSetUserSchemaSQL(userName, schema));
        }
    }
    
    /**
     * Returns "" when either argument is null or empty. Unlike getCreateSchemaSetSearchPathSQL,
     * the schema keeps its case.
     */
    String getSetUserSchemaSQL(final String userName, final String schema) {
        final StringBuilder querySetUserSchema = new StringBuilder("ALTER USER ");
        if (userName == null || "".equals(userName)) {
            return "";
        } else {
            querySetUserSchema.append(userName);
        }
        if (schema == null || "".equals(schema)) {
            return "";
        } else {
            return querySetUserSchema.append(" SET search_path TO " + schema).toString();
        }
    }
    
    /**
     * Every user built here is granted superuser, createdb and createrole. The password must be
     * non-null, because escapeSQLQuery calls replace on it.
     */
    String getCreateUserSQL(final String userName, final String password) throws Exception {
        final StringBuilder query = new StringBuilder("create user ");
        if (userName == null || "".equals(userName)) {
            return "";
        } else {
            query.append(userName); 
        }
        
        // escape string literal, so the backslash escapes apply regardless of standard_conforming_strings
        query.append(" password ").append("E'").append(escapeSQLQuery(password)).append("'");
        query.append(" superuser inherit createdb createrole");
        
        return query.toString();
    }

    @Override
    public void createTable(String name, String schema, String tableSpace, Map<String, String> columnsMap) throws Exception {
        this.getStatementExecutor().executeStatement(getCreateTableSQL(name, schema, tableSpace, columnsMap));
    }
    
    /**
     * Columns come out in the map's keySet iteration order, so callers need an ordered map, such
     * as LinkedHashMap, to control column order. Example: name t, schema s and columns id→int,
     * v→text give "CREATE TABLE s.t ( id int, v text );". The map is read before the name check,
     * so a null map throws even when the name is empty.
     */
    public String getCreateTableSQL(String name, String schema, String tableSpace, Map<String, String> columnsMap) throws Exception {
        final StringBuilder query = new StringBuilder("CREATE TABLE ");

        if (schema != null && !schema.isEmpty())
        {
            query.append(schema).append(".");
        }
        
        final Set<String> keys = columnsMap.keySet();
        if (name == null || "".equals(name)) {
            return "";
        } else {
            query.append(name).append(" ( ");
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String columnName = it.next();
                String columnType = columnsMap.get(columnName);
                query.append(columnName).append(" ").append(columnType);
                if (it.hasNext())
                    query.append(", ");
            }

            if (tableSpace != null && !tableSpace.isEmpty())
            {
                query.append(" ) TABLESPACE ").append(tableSpace).append(";");
            } else {
                query.append(" );");
            }

        }

        return query.toString();
    }

    @Override
    public void executeSqlFileTemplate(String file, Map replacements) throws Exception {
        final StatementExecutor executor = getStatementExecutor();
        final File sqlFile = new File(file);
        // The stream is closed through scanner.close, since a Scanner closes the source it wraps.
        final FileInputStream inStream = new FileInputStream(sqlFile);

        String sqlQuery = "";
        Scanner scanner = new Scanner(inStream);
        try {
            // procedureMode keeps semicolons inside a function body from ending the statement. The
            // marker line must be exactly $BODY$ after trimming, and the statement then ends on a
            // later line that ends with a semicolon.
            Boolean procedureMode = false;
            Boolean ignoreMode = false;

            while (scanner.hasNextLine()) {
                String thisLine = scanner.nextLine();
                // a line consisting of $BODY$ toggles procedure mode on and off
                if (thisLine.trim().equals("$BODY$")) {
                    procedureMode = !procedureMode;
                }
                // Comments handling
                // first check both /* and */ in one line handling
                if (thisLine.contains("/*") && thisLine.contains("*/")) {
                    // Removes everything from the first opening marker to the first closing marker
                    // and keeps the text on both sides.
                    thisLine = thisLine.substring(0, thisLine.indexOf("/*")) +
                            thisLine.substring(thisLine.indexOf("*/") + 2);
                // else if only /* in this line we are entering in the ignoring mode
                } else if ( !ignoreMode && thisLine.contains("/*")) {
                    ignoreMode = true;
                    thisLine = thisLine.substring(0, thisLine.indexOf("/*"));
                // else if only */ and we in ignoring mode that exit current mode
                } else if ( ignoreMode && thisLine.contains("*/")) {
                    ignoreMode = false;
                    thisLine = thisLine.substring(thisLine.indexOf("*/") + 2);
                // else if we in ignoring mode continue to next line
                } else if (ignoreMode) {
                    // Lines inside a block comment are skipped entirely, so they are neither
                    // substituted nor appended.
                    continue;
                }
               
                thisLine = parseLine(thisLine, replacements);

                // The first line starts the query without a leading newline; later lines are
                // joined with newlines, which keeps the line boundaries that the double-dash check
                // depends on.
                if (sqlQuery.equals("")) {
                    sqlQuery = thisLine;
                } else {
                    sqlQuery = sqlQuery + "\n" + thisLine;
                }

                // check for the double dashed comment`s end of the lastLine
                sqlQuery = excludeDoubleDishesCommentFromSQL(sqlQuery, thisLine);

                // The semicolon stays in the executed text. Inside procedure mode, lines keep
                // accumulating until the closing marker line has switched the mode off.
                if (!procedureMode && !sqlQuery.equals("") && sqlQuery.trim().endsWith(";")) {
                    executor.executeStatement(sqlQuery);
                    sqlQuery = "";
                }
            }

            if (StringUtils.isNotBlank(sqlQuery)) {
                // remaining statement without a terminating semicolon
                executor.executeStatement(sqlQuery);
            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }
    
    /**
     * Lines such as "\set x 1", with optional leading whitespace, become empty. Each key replaces
     * every ":key" occurrence, including one at the start of a longer word, in the map's iteration
     * order. Values are cast to String, so a non-String value throws ClassCastException.
     */
    @Override
    public String parseLine(String line, Map replacements) {
        // psql \set directives are dropped

        if (line.matches("^\\s*\\\\set\\s+.*")) {
            return "";
        }
        
        String res = line;
        for (Object key : replacements.keySet()) {
            String replaceWith = (String) replacements.get(key);
            res = StringUtils.replace(res, ":" + key, replaceWith);
        }
        
        return res; 
    }      
        
    @Override
    public String[] getDropUserSql(String userName) {
        StringBuilder revokeSql = new StringBuilder();
        // Runs first because DROP USER fails in PostgreSQL while the role still owns objects or
        // holds privileges. DROP OWNED removes both.
        revokeSql.append("DROP OWNED BY ").append(userName).append(" CASCADE");

        StringBuilder dropSql = new StringBuilder();
        dropSql.append("DROP USER ").append(userName);

        return new String[] {revokeSql.toString(), dropSql.toString()};
    }

    @Override
    public String[] getDropUserSql(String userName, String host) {
        // PostgreSQL roles are not tied to a host, so the host is ignored.
        NopUtils.unused(host);
        return getDropUserSql(userName);
    }    

    @Override
    public String getUserExistenceCheckSql() {
        return "select 1 from pg_user where usename = ?";
    }

    @Override
    public String getUserNameByLoginSql(String login) {
        NopUtils.unused(login);
        // Returns an empty string; PostgreSQL has no separate login-to-user mapping here.
        return "";
    }

    @Override
    public String getTablespaceListSql(boolean excludeSystem) {
        String result = "SELECT spcname FROM pg_tablespace";
        if (excludeSystem) {
            // Only pg_global is excluded, so pg_default still appears in the list.
            result += " where spcname not in ('pg_global')";
        }
        return result;
    }

    // cuts a trailing "-- " comment off the last line, ignoring markers inside string literals
    public String excludeDoubleDishesCommentFromSQL(String sql, String lastLine) {
        // Only the last line is searched, because earlier lines were already trimmed when they
        // were appended. Only "-- " with a trailing space counts as a marker, so a bare "--" at
        // the end of a line is kept.
        String outSQL = sql;
        int startPos = 0;
        int curPos = lastLine.indexOf("-- ", startPos);
        Boolean commentStarted = false;
        int queryLen = outSQL.length();
        int lineLen = lastLine.length();

        while (!(curPos == -1) && !commentStarted) {
            
        
            // lastLine sits at the end of sql, so queryLen - (lineLen - curPos) maps a position in
            // the line to a position in the query. Example: sql "a\nb -- c" has length 8 and
            // lastLine "b -- c" has length 6, so curPos 2 cuts at 4 and leaves "a\nb ".
            if (numberOfApostrophesIsEven(sql.substring(0, queryLen - (lineLen - curPos)))) {
                outSQL = outSQL.substring(0, queryLen - (lineLen - curPos));
                commentStarted = true;
            } else {
                // When the prefix fails the apostrophe check, the marker is treated as lying
                // inside a literal, and the search resumes after it on the same line.
                startPos = curPos + "-- ".length();
                curPos = lastLine.indexOf("-- ", startPos);
            }
        
            
        } 

        return outSQL;
    }
       
    private String escapeSQLQuery(String name) {

        // Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
        // added before each quote would be doubled too. Example: a'b\ becomes a\'b\\, to be read
        // inside the E'' literal.
        String result = name.replace("\\", "\\\\");

        return result.replace("'", "\\'");

    }

    @Override
    public String getDropIndexSql(DbIndex dbIndex) {
        // In PostgreSQL a primary key is a table constraint, so it is dropped with ALTER TABLE
        // rather than DROP INDEX.
        if (dbIndex.getPrimary()) {
            return "ALTER TABLE " + dbIndex.getTableName() + " DROP CONSTRAINT " + dbIndex.getName();
        } else {
            return super.getDropIndexSql(dbIndex);
        }
    }

    @Override
    public String getCreateIndexSql(DbIndex dbIndex) {
        if (dbIndex.getPrimary()) {
            // Example: fields id and ver, name pk_t and table t give "ALTER TABLE t ADD CONSTRAINT
            // pk_t PRIMARY KEY (id,ver)".
            final String indexFields = StringUtils.join(dbIndex.getFields(), ",");
            return "ALTER TABLE " + dbIndex.getTableName() + " ADD CONSTRAINT "
                    + dbIndex.getName() + " PRIMARY KEY (" + indexFields + ")";
        } else {
            return super.getCreateIndexSql(dbIndex);
        }
    }

    @Override
    public String getUserListSql() {
        return "SELECT usename FROM pg_user";
    }

    public String getPrivilegesSQL(String username) {
        String sql = "SELECT rolname, rolsuper, rolcreaterole, rolcreatedb FROM pg_roles";
        // A blank user name returns all roles. Otherwise single quotes are doubled so that the
        // name stays one string literal.
        if (StringUtils.isNotBlank(username)) {
            sql += " WHERE rolname = '"+username.replace("'", "''")+"'";
        }
        return sql;
    }    

    @Override
    public String getSchemaListSQL() {
        return "SELECT schema_name FROM information_schema.schemata";
    }

    @Override
    public String getConnectionListSQL(String dbName, String userName) {
        // "true = true" lets each optional filter start with AND, whichever filters are present.
        String result = "SELECT " +
"    datname as db_name, usename as user_name " +
"FROM " +
"    pg_stat_activity " +
"WHERE " +
"    true = true";
        if (userName != null) {
            // LIKE is used, so % and _ in the argument act as wildcards. GROUP BY collapses
            // several connections of the same user to the same database into one row.
            result += " AND usename like '"+userName.replace("'", "''")+"'";
        }
        if (dbName != null) {
            result += " AND datname like '"+dbName.replace("'", "''")+"'";
        }
        result += " GROUP BY datname, usename";
    
        return result;
    }

    @Override
    public long getTableSize(String tableName) throws SQLException {
        long result = 0;

        final StatementExecutor executor = getStatementExecutor();
        StatementReader reader = null;
        ResultSet resultSet = null;
        try
        {
            reader = executor.executeReader(getTableSizeSQL(tableName));
            resultSet = reader.fetch();

            // Stays 0 when fetch yields no ResultSet. The result set is closed before the reader
            // that produced it.
            if (resultSet != null)
            {
                 result = resultSet.getLong(1);
            }
        } finally {
            if (resultSet != null)
            {
                resultSet.close();
            }
            
            if (reader != null)
            {
                reader.close();
            }
            
        }       
        
        return result;
    }

    protected String getTableSizeSQL(String fullTableName) {
        // pg_relation_size casts the text to a relation, so a schema.table name works. It counts
        // bytes in the main data fork only, without indexes or TOAST.
        return "SELECT pg_relation_size('" + fullTableName +"')";
    }    
}
