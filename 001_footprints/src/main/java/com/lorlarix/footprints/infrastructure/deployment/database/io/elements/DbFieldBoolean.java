/*
 * Holds one nullable boolean column value and converts it between JDBC results and statements,
 * text and a binary stream, with _isNull deciding whether _data counts. The stream carries a null
 * flag followed, for non-null values, by the boolean itself.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for Boolean values.
 */
public class DbFieldBoolean extends DbFieldSceletal {
    
    private boolean _data;
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            _data = (Boolean)value; 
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
        // getBoolean returns false for SQL NULL, so wasNull, read right after it, is what tells
        // NULL from false.
        _data = rs.getBoolean(getInfo().getColumnNumber());
        _isNull = rs.wasNull();
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setBoolean(getInfo().getColumnNumber(), _data);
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
            // Boolean.valueOf accepts "true" in any letter case; any other text, including "yes"
            // or "1", gives false rather than an error.
            _data = Boolean.valueOf(text);
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            _data = in.readBoolean();
        }
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            out.writeBoolean(_data);
        }
    }
}
