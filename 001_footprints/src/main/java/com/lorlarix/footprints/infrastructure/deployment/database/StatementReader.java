/*
 * Wraps a result set for reading one row at a time: fetch moves to the next row and returns the
 * same ResultSet, or null at the end after closing it and its statement.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class StatementReader {

    private ResultSet _rs;
    
    public StatementReader(final ResultSet rs) {
        _rs = rs;
    }

    public ResultSet fetch() throws SQLException  {
        if (_rs.next()) {
            return _rs;
        }
        else {
            // Closing at the end lets callers simply loop until fetch returns null.
            close();
            return null;
        }
    }
    
    public void close() throws SQLException {
        if (_rs != null) {
            // The statement is taken before the result set is closed, since JDBC methods may throw
            // on a closed result set.
            Statement st = _rs.getStatement();
            _rs.close();
            // Setting the field to null makes a second close do nothing.
            _rs = null;
            if (st != null) {
                st.close();
            }
        }              
    }
}
