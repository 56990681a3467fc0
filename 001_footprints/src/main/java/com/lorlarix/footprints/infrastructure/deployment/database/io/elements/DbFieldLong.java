/*
 * Holds one nullable long column value and converts it between JDBC results and statements, text
 * and a binary stream, writing a null flag and then, for non-null values, the eight-byte long.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for Long values.
 */
public class DbFieldLong extends DbFieldSceletal {
    
    private long _data;
    
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            // Unboxes the Long; an Integer fails with ClassCastException, so callers must pass
            // values boxed as Long.
            _data = (Long)value; 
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
        // getLong returns 0 for SQL NULL, so the wasNull check that follows is what marks the
        // field as null.
        _data = rs.getLong(getInfo().getColumnNumber());
        _isNull = rs.wasNull();            
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setLong(getInfo().getColumnNumber(), _data);
        }
    }
    
    @Override
    public String toPlainString() {
        if (_isNull)
            return "{NULL}";
        return String.valueOf(_data);
    }

    @Override
    public void fromPlainString(String text) {
        _isNull = text.equals("{NULL}");
        if (!_isNull) {
            _data = Long.parseLong(text);
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            // Reads the eight-byte value written by writeLong in toDataStream, after the null
            // flag.
            _data = in.readLong();
        }
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            out.writeLong(_data);
        }
    }
}
