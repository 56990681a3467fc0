/*
 * Runs SQL against one JDBC connection: executeStatement overloads run statements and discard any
 * result, executeReader overloads return a StatementReader that takes over the open statement, and
 * isQueryResultNotEmpty reports whether a query yields a row. The metadata helpers take their SQL
 * text from a SqlProvider and read column values through those readers. When a nonzero timeout is
 * set, each execute or reader call first tries setQueryTimeout. If the driver refuses, it runs the
 * SQL from getSetTimeoutSQL before the statement and the SQL from getResetTimeoutSQL after it. A
 * connection must be supplied through a constructor or setDbConnection before any call.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StatementExecutorImpl implements StatementExecutor {

    /**
     * Value passed as the third argument of the next-id call, so each getNextId call asks for one
     * id.
     */
    private static final int ID_INCREMENT = 1;

    /**
     * Position of the increment placeholder in the "(?,?,?)" next-id call; JDBC parameter indexes
     * start at 1.
     */
    private static final int INCREMENT_PARAM_INDEX = 3;
    
    private static Log _Log = LogFactory.getLog();

    private Connection _dbConnection;
    
    /**
     * Passed to setQueryTimeout and getSetTimeoutSQL; 0 turns off all timeout handling.
     */
    private int _timeout;
    
    /**
     * Leaves the connection null; any execute call before setDbConnection fails on the null field.
     */
    public StatementExecutorImpl() {
    }
    
    public StatementExecutorImpl(Connection connection) {
        _dbConnection = connection;
    }
    
    public StatementExecutorImpl(Connection connection, int timeout) {
        _dbConnection = connection;
        _timeout = timeout;
    }
    
    @Override
    public Connection getDbConnection() {
        return _dbConnection;
    }

    @Override
    public void setDbConnection(Connection dbConnection) {
        _dbConnection = dbConnection;
    }
    
    @Override
    public void executeStatement(String stmt) throws Exception {
        
        _Log.debug("Executing SQL statement:\n" + stmt);
        Statement st = _dbConnection.createStatement();
        // Set only when the timeout fallback SQL was run, and tells the code below to run the
        // reset SQL afterwards.
        boolean doSetTimeoutStatements = false;    
        try {
            doSetTimeoutStatements = runTimeoutStatementBefore(st) ;
            try {    
            st.execute(stmt);
            }
            catch (SQLException ex) {
                // The new message carries the failing SQL text; the reset SQL below is skipped
                // because the exception leaves the method first.
                throw new SQLException(
                    "Error executing SQL statement. Error message: " + ex.getLocalizedMessage() + "\nSQL Statement:\n" + stmt);
            }
        }
        finally {
            st.close();
        }       
        // Runs after the statement is closed, and only when execution finished without an
        // exception.
        if (doSetTimeoutStatements) {
            runTimeoutStatementAfter();
        }         
    }

    @Override
    public void executeStatement(String stmt, DbField[] fields) throws Exception {
        
        // The guard avoids building the Arrays.toString text when debug output is off.
        if (_Log.isDebugEnabled()) {
            _Log.debug("Executing SQL statement:\n" + stmt + " using the following fields: " + Arrays.toString(fields));
        }
        
        PreparedStatement pstmt = _dbConnection.prepareStatement(stmt);
        boolean doSetTimeoutStatements = false;
        
        try {
            doSetTimeoutStatements = runTimeoutStatementBefore(pstmt);
            // Fields are numbered by array position, so fields[0] fills the first "?".
            bindFieldsToStatement(pstmt, fields);        
            pstmt.execute();
        }
        
        catch (SQLException ex) {
            throw new SQLException(
                "Error executing SQL statement. Error message: " + ex.getLocalizedMessage() + "\nSQL Statement:\n" + stmt);
        }
        finally {
            pstmt.close();
        }
        
        if (doSetTimeoutStatements) {
            runTimeoutStatementAfter();
        }         
    }

    @Override
    public void executeStatement(String stmt, DbRecord rec) throws Exception {

        _Log.debug("Executing SQL statement:\n" + stmt + " using the following record: " + rec.toString());
        PreparedStatement pstmt = _dbConnection.prepareStatement(stmt);
        boolean doSetTimeoutStatements = false; 
        
        try {
            doSetTimeoutStatements = runTimeoutStatementBefore(pstmt);
            // The record binds its own values, so its order must match the placeholders in stmt.
            rec.bindToPreparedStatement(pstmt);        
            pstmt.execute();
        }
        
        catch (SQLException ex) {
            throw new SQLException(
                "Error executing SQL statement. Error message: " + ex.getLocalizedMessage() + "\nSQL Statement:\n" + stmt);
        }
        finally {
            pstmt.close();
        }
        
        if (doSetTimeoutStatements) {
            runTimeoutStatementAfter();
        }           
    }

    @Override
    public StatementReader executeReader(String stmt, DbRecord rec) throws Exception {
        
        _Log.debug("Executing SQL statement:\n" + stmt + " using the following fields: " + rec.toString());
        StatementReader sr = null;
        PreparedStatement pstmt = _dbConnection.prepareStatement(stmt);
        boolean doSetTimeoutStatements = false;
                
        try {    
            doSetTimeoutStatements = runTimeoutStatementBefore(pstmt);
            rec.bindToPreparedStatement(pstmt);            
            // On success the statement stays open; the StatementReader closes it when fetch runs
            // out of rows or close is called, so callers must do one of these.
            sr = new StatementReader(pstmt.executeQuery());
        }

        catch (SQLException ex) {
            // Closed here because no StatementReader exists yet to take over the statement.
            pstmt.close();
            throw new SQLException(
                "Error executing SQL statement. Error message: " + ex.getLocalizedMessage() + "\nSQL Statement:\n" + stmt);
        }
        
        if (doSetTimeoutStatements) {
            runTimeoutStatementAfter();
        }
        return sr;
    }

    @Override
    public StatementReader executeReader(String stmt, DbField[] fields) throws Exception {

        if (_Log.isDebugEnabled()) {
            _Log.debug("Executing SQL statement:\n" + stmt + " using the following fields: " + Arrays.toString(fields));
        }

        StatementReader sr = null;
        PreparedStatement pstmt = _dbConnection.prepareStatement(stmt);
        // Called before the try, so a failure here propagates without the SQL text added to its
        // message.
        boolean doSetTimeoutStatements = runTimeoutStatementBefore(pstmt);
        
        try {    
            bindFieldsToStatement(pstmt, fields);                    
            sr = new StatementReader(pstmt.executeQuery());
        }

        catch (SQLException ex) {
            pstmt.close();
            throw new SQLException(
                "Error executing SQL statement. Error message: " + ex.getLocalizedMessage() + "\nSQL Statement:\n" + stmt);
        }
                
        if (doSetTimeoutStatements) {
            runTimeoutStatementAfter();
        }
        return sr;
    }

    @Override
    public StatementReader executeReader(String stmt) throws SQLException {
        
        _Log.debug("Executing SQL statement:\n" + stmt);
        StatementReader sr = null;
        
        PreparedStatement pstmt = _dbConnection.prepareStatement(stmt);
        // A PreparedStatement with no bound parameters, so the timeout handling matches the other
        // reader overloads.
        boolean doSetTimeoutStatements = runTimeoutStatementBefore(pstmt);
                                        
        try {                    
            sr = new StatementReader(pstmt.executeQuery());
        }

        catch (SQLException ex) {
            pstmt.close();
            throw new SQLException(
                "Error executing SQL statement. Error message: " + ex.getLocalizedMessage() + "\nSQL Statement:\n" + stmt);
        }        
        if (doSetTimeoutStatements) {
            runTimeoutStatementAfter();
        }
        return sr;
    }

    @Override
    public boolean isQueryResultNotEmpty(String query) throws SQLException {
        
        Statement st = null;
        ResultSet rs = null;
        try {
            st = _dbConnection.createStatement();            
            rs = st.executeQuery(query);
            // True when the query returns at least one row; only the first row is read.
            return rs.next();
        }
        finally {
            if (st != null) {
                st.close();
            }
            if (rs != null) {
                rs.close();
            }
         }        
    }

    @Override
    public boolean isQueryResultNotEmpty(String query, DbField[] fields) throws SQLException {

        PreparedStatement pstmt = _dbConnection.prepareStatement(query);
        try {
            // Binds by array position, as in the other field overloads.
            bindFieldsToStatement(pstmt, fields);
            ResultSet rs = pstmt.executeQuery();
            try {
                return rs.next();
            }
            finally {
                rs.close();
            }
        }
        finally {
            pstmt.close();
        }
    }

    @Override
    public boolean isTableExists(String table, SqlProvider sqlProvider) throws DeploymentException, SQLException {
        
        String sql = sqlProvider.getTableListSQLQuery();
        StatementReader reader = executeReader(sql);
        ResultSet resultSet = null;
        boolean exists = false;
        // fetch returns null at the end and closes the reader itself; the close after the loop
        // covers a break on a match.
        while ((resultSet = reader.fetch()) != null) {
            String tableName = resultSet.getString(1);
            // strip leading and trailing non-word characters such as quotes or brackets
            tableName = tableName.replaceAll("\\W+$", ""); 
            tableName = tableName.replaceAll("^\\W+", ""); 
            // The match is case-sensitive, so a listed "USERS" does not match a table argument of
            // "users".
            if (tableName.equals(table)) {
                exists = true;
                break;
            }  
        }
        reader.close();
        return exists;
    }
    
   

    public int getTimeout() {
        return _timeout;
    }

    public void setTimeout(int timeout) {
        _timeout = timeout;
    }
    
    /**
     * Fallback SQL run after a statement when the driver refused setQueryTimeout; this class
     * returns no SQL text.
     */
    public String getResetTimeoutSQL() {
        return "";
    }

    public String getSetTimeoutSQL(int timeout) {
        // The timeout argument is not used in this class.
        NopUtils.unused(timeout);
        return "";
    }

    @Override
    public String getUserNameByLogin(String login, SqlProvider sqlProvider) throws DeploymentException,
            SQLException {
        
        String sql = sqlProvider.getUserNameByLoginSql(login);
        String userName = null;
        // When the provider gives null or empty SQL, no query runs and the login itself is
        // returned as the user name.
        if (StringUtils.isNotEmpty(sql)) {    
            StatementReader reader = executeReader(sql);
            ResultSet resultSet = reader.fetch();
            // A query with no rows gives null; the later close is harmless because fetch has
            // already closed the reader.
            if (resultSet != null) {
                userName = resultSet.getString(1);
            }
            reader.close();
            return userName;
        }
        return login;
    }
    
    @Override
    public List<String> getDatabaseList(boolean excludeSystem, SqlProvider sqlProvider) throws Exception {

        List<String> result = new ArrayList<String>();
        // The empty field array selects the prepared-statement reader and binds nothing.
        StatementReader reader = executeReader(sqlProvider.getDatabaseListSQL(excludeSystem), new DbField[] {});
        ResultSet resultSet = null;
        while ((resultSet = reader.fetch()) != null) {
            result.add(resultSet.getString(1));
        }
        reader.close();
        return result;        
    }
    
    @Override    
    public List<String> getTablespaceList(boolean excludeSystem, SqlProvider sqlProvider) throws Exception {

        List<String> result = new ArrayList<String>();
        String sql = sqlProvider.getTablespaceListSql(excludeSystem);
        // A null query means no lookup, and an empty list is returned.
        if (sql != null) {
            StatementReader reader = executeReader(sql, new DbField[] {});
            ResultSet resultSet = null;
            while ((resultSet = reader.fetch()) != null) {
                result.add(resultSet.getString(1));
            }
            reader.close();
        }
        return result;        
    }

    @Override
    public Long getNextId(String schemaName, String tableName, SqlProvider sqlProvider) throws SQLException {

        String jdbcCall;  
        if (schemaName != null) {
             // Example: schema "fp" and function name "next_id" give "{ call fp.next_id(?,?,?)}";
             // without a schema the function name is not qualified.
             jdbcCall = "{ call " + schemaName + "." + sqlProvider.getNextIdFuncName() + "(?,?,?)}";
        }
        else {
             jdbcCall = "{ call " + sqlProvider.getNextIdFuncName() + "(?,?,?)}";
        }
        CallableStatement cstmt = null;
        try { 
            cstmt = _dbConnection.prepareCall(jdbcCall);
            // Parameter 2 returns the id; parameter 1 is the table name and parameter 3 the
            // increment.
            cstmt.registerOutParameter(2, Types.INTEGER);
            if (schemaName != null) {
                // The table name is qualified with the same schema used to qualify the function.
                cstmt.setString(1, schemaName + "." + tableName);
            }
            else {    
                cstmt.setString(1, tableName);
            }
            cstmt.setInt(INCREMENT_PARAM_INDEX, ID_INCREMENT);
            cstmt.execute();
            // Adding to 0L widens the int result to a long before boxing; a SQL NULL output reads
            // as 0 and returns 0.
            return 0L + cstmt.getInt(2);

        }
        finally {
            if (cstmt != null) {
                cstmt.close();
            }    
        }
    }
    
        
    @Override
    public List<String> getUserList(SqlProvider sqlProvider) throws Exception {

        List<String> result = new ArrayList<String>();
        StatementReader reader = executeReader(sqlProvider.getUserListSql(), new DbField[] {});
        ResultSet resultSet = null;
        while ((resultSet = reader.fetch()) != null) {
            result.add(resultSet.getString(1));
        }
        reader.close();
        return result;        
    }
        
    @Override
    public List<Pair<String, String>> getContainerItemsTables(String schemaName, SqlProvider sqlProvider) throws Exception {
        
        Map<String, String> replacements = new HashMap<String, String>();
        // parseLine substitutes the schema name for the fp_schema key in the provider's
        // container-items SQL.
        replacements.put("fp_schema", schemaName);
        
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        StatementReader reader = executeReader(sqlProvider.parseLine(sqlProvider.getContainerItemsSql(), replacements),
                new DbField[] {});
        ResultSet resultSet = null;
        while ((resultSet = reader.fetch()) != null) {
            // Columns are read by label, so the provider's query must name them container_schema
            // and item_table_name.
            result.add(new Pair<String, String>(resultSet.getString("container_schema"), resultSet
                    .getString("item_table_name")));
        }
        reader.close();
        return result;        
    }
    
    @Override    
    public List<String> getSchemaList(SqlProvider sqlProvider) throws Exception {

        List<String> result = new ArrayList<String>();
        String schemaListSQL = sqlProvider.getSchemaListSQL();
        // Blank SQL returns an empty list without any query.
        if (StringUtils.isBlank(schemaListSQL)) {
            return result;
        }
        StatementReader reader = executeReader(schemaListSQL, new DbField[] {});
        ResultSet resultSet = null;
        while ((resultSet = reader.fetch()) != null) {
            result.add(resultSet.getString(1));
        }
        reader.close();
        return result;        
        
    }
    
    @Override    
    public boolean isAnyConnectionExists(SqlProvider sqlProvider, String dbName, String userName) throws Exception {
        // True when the provider's connection-list query for this database and user returns any
        // row.
        return isQueryResultNotEmpty(sqlProvider.getConnectionListSQL(dbName, userName));
    }
    
    private void bindFieldsToStatement(PreparedStatement pstmt, DbField[] fields) throws SQLException {
        for (int i=0; i<fields.length; i++) {
            // Writes the 1-based JDBC parameter index into each field's info before binding, so
            // the fields' own numbering is replaced on every call.
            fields[i].getInfo().setColumnNumber(i+1);
            fields[i].bindToStatement(pstmt);
        }
    }
    
    // If the driver rejects setQueryTimeout, fall back to a SQL statement that sets the timeout
    private boolean runTimeoutStatementBefore(Statement st) throws SQLException {
        
        
        // With no timeout set, neither setQueryTimeout nor the fallback SQL runs, and no reset
        // follows.
        if (getTimeout() == 0) {
            return false;
        }

        boolean doSetTimeoutStatements = false;        
        try {
            st.setQueryTimeout(getTimeout());
            
        }
        catch (SQLException e) {
            doSetTimeoutStatements = true;
        }

        if (doSetTimeoutStatements) {
            Statement stBefore = null;
            try {
                stBefore = _dbConnection.createStatement();
                // Runs the fallback on a separate statement of the same connection, before the
                // caller's statement executes.
                stBefore.execute(getSetTimeoutSQL(getTimeout()));
            }
            finally {
                if (stBefore != null) {
                    stBefore.close();
                }    
            }         
        }
        // True only when the fallback ran; the caller then runs runTimeoutStatementAfter.
        return doSetTimeoutStatements;
    }
    
    private void runTimeoutStatementAfter() throws SQLException {

        Statement stAfter = null;
        try {
            stAfter = _dbConnection.createStatement();
            // Runs the reset SQL on its own statement and closes that statement even if the reset
            // fails.
            stAfter.execute(getResetTimeoutSQL());
        }
        
        finally {
            if (stAfter != null) {
                stAfter.close();
            }    
        }
    }
}
