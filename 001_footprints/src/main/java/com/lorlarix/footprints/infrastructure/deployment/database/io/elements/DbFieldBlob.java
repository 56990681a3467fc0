/*
 * Holds one nullable byte-array column value and moves it between a JDBC ResultSet, a
 * PreparedStatement, a text form and a binary data stream. The _isNull flag, not _data, decides
 * what each accessor reports, so an old array can stay in _data while the field reads as null.
 * Column position and the JDBC type used for NULL come from the DbFieldInfo held by the base
 * class, so setInfo must be called before the ResultSet or statement methods.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.framework.error.GenericRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * DbField implementation for binary large object values.
 */
public class DbFieldBlob extends DbFieldSceletal {

    private static final String ENCODING_UTF_8 = "UTF-8";
    
    private byte[] _data;
    
    /**
     * Starts true, so a field that was never filled reads as NULL everywhere.
     */
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) { 
            _isNull = true;
        } else {
            _isNull = false;
            // Keeps the caller's array itself; a value that is not a byte[] fails here with
            // ClassCastException.
            _data = (byte[])value; 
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
        Blob blob = rs.getBlob(getInfo().getColumnNumber());
        if (blob != null) {
            // JDBC blob positions start at 1, and the length is cast to int, so the whole blob is
            // copied into one array.
            _data = blob.getBytes(1, (int)blob.length());
        }
        // wasNull refers to the column read just above, so it has to follow getBlob.
        _isNull = rs.wasNull();
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setBlob(getInfo().getColumnNumber(), new SerialBlob(_data));
        }
    }    
    
    @Override
    public String toPlainString() {
        String output = null;
        if (_isNull)
            return "{NULL}";
        try {
            output = new String(_data, ENCODING_UTF_8);
        } catch (UnsupportedEncodingException ex) {
            throw new GenericRuntimeException(ex);
        }
        return output;
    }

    @Override
    public void fromPlainString(String text) {
        _isNull = text.equals("{NULL}");
        if (!_isNull) {
            try {
                _data = text.getBytes(ENCODING_UTF_8);
            } catch (UnsupportedEncodingException ex) {
                throw new GenericRuntimeException(ex);
            }
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        // Stream layout, mirrored by toDataStream: a null flag, then for non-null values an int
        // length and that many raw bytes.
        _isNull = in.readBoolean();
        if (!_isNull) {
            int length = in.readInt();
            _data = readBytes(in, length);
        }
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0)
            throw new IOException("Invalid data length: " + length);
        // Reads at most 8192 bytes per pass; for a length of 20000 the loop takes at least three
        // reads, more if read returns short counts. A length of 0 skips the loop and yields an
        // empty array.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            // read returns -1 at end of stream, so a stream shorter than the announced length
            // raises EOFException instead of giving a short array.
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
            out.writeInt(_data.length);
            out.write(_data);
        }
    }

}
