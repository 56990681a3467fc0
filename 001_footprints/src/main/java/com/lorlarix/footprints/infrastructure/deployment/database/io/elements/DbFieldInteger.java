/*
 * Holds one nullable int column value and converts it between JDBC results and statements, text
 * and a binary stream, using a null flag followed by the value on the stream.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for Integer values.
 */
public class DbFieldInteger extends DbFieldSceletal {
    
    private int _data;
    private boolean _isNull = true;
    
    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            // Unboxes the Integer; a value of another type, such as a Long, fails with
            // ClassCastException.
            _data = (Integer)value; 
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
        // getInt returns 0 for SQL NULL, so the wasNull check right after it separates NULL from a
        // stored 0.
        _data = rs.getInt(getInfo().getColumnNumber());
        _isNull = rs.wasNull();
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setInt(getInfo().getColumnNumber(), _data);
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
            // Integer.parseInt throws NumberFormatException for text outside the int range, e.g.
            // "2147483648", as well as for non-numeric text.
            _data = Integer.parseInt(text);
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            _data = in.readInt();
        }
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            out.writeInt(_data);
        }
    }
}
