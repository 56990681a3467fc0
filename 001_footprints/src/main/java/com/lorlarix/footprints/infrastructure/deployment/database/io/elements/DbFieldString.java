/*
 * Holds one nullable string column value and converts it between JDBC results and statements, text
 * and a binary stream. Text passes through unchanged except for the "{NULL}" marker, and the
 * stream form stores the string as UTF-8 bytes prefixed by their count.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation of String-type values.
 */
public class DbFieldString extends DbFieldSceletal {
    
    /**
     * Used both for writing and for reading stream bytes, so a written string decodes back to the
     * same characters.
     */
    private static final String ENCODING = "UTF-8";
    
    private String _data;
    
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            _data = (String)value; 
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
        _data = rs.getString(getInfo().getColumnNumber());
        _isNull = rs.wasNull();            
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setString(getInfo().getColumnNumber(), _data);
        }
    }
    
    @Override
    public String toPlainString() {
        if (_isNull)
            return "{NULL}";
        return _data;
    }

    @Override
    public void fromPlainString(String text) {
        // _data takes the text even for "{NULL}", but getValue checks _isNull first and returns
        // null for it.
        _data = text;
        _isNull = text.equals("{NULL}");
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            int length = in.readInt();
            // The length is the UTF-8 byte count written by toDataStream, not the character count;
            // "é" takes 2 bytes.
            byte[] bytes = readBytes(in, length);
            _data = new String(bytes, ENCODING); 
        }
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid data length: " + length);
        // Buffers at most 8192 bytes per read; a length of 0 returns an empty array, which decodes
        // to "".
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0)
                throw new EOFException("Unexpected end of stream.");
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            // The prefix counts encoded bytes, so multi-byte characters are measured as
            // fromDataStream expects.
            byte[] bytes = _data.getBytes(ENCODING);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }
}
