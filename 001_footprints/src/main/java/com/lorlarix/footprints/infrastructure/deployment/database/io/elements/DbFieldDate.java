/*
 * Holds one nullable java.sql.Date column value and converts it between JDBC results and
 * statements, text and a binary stream. Text and stream forms both carry the date as milliseconds
 * since the epoch, so each reading method rebuilds a Date from a long.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for Date values.
 */
public class DbFieldDate extends DbFieldSceletal {
    
    private Date _data;
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            _data = (Date)value; 
        }
    }

    @Override
    public Object getValue() {
        if (_isNull)
            return null;
        return _data;
    }

    @Override
    public void fromResultSet(ResultSet rs) throws SQLException {
        // getDate returns null for SQL NULL; wasNull, called after it, sets the flag that the
        // other methods check.
        _data = rs.getDate(getInfo().getColumnNumber());
        _isNull = rs.wasNull();
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setDate(getInfo().getColumnNumber(), _data);
        }
    }
    
    @Override
    public String toPlainString() {
        if (_isNull)
            return "{NULL}";
        // Writes epoch milliseconds, e.g. "0" for 1970-01-01T00:00:00Z, which fromPlainString
        // parses back with Long.parseLong.
        return String.valueOf(_data.getTime());
    }

    @Override
    public void fromPlainString(String text) {
        _isNull = text.equals("{NULL}");
        if (!_isNull) {
            _data = new Date(Long.parseLong(text));
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            // Reads the flag, then for a non-null value the single long written by toDataStream.
            _data = new Date(in.readLong());
        }
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            out.writeLong(_data.getTime());
        }
    }
}
