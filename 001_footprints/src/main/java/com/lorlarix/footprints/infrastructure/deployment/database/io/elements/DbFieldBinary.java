package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for BINARY, VARBINARY and LONGVARBINARY values (e.g. PostgreSQL bytea,
 * MySQL blob). The stream layout is the one of DbFieldBlob.
 */
public class DbFieldBinary extends DbFieldSceletal {

    private byte[] _data;

    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) {
            _isNull = true;
        } else {
            _isNull = false;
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
        _data = rs.getBytes(getInfo().getColumnNumber());
        _isNull = rs.wasNull();
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setBytes(getInfo().getColumnNumber(), _data);
        }
    }

    @Override
    public String toPlainString() {
        if (_isNull)
            return "{NULL}";
        return new String(_data, StandardCharsets.UTF_8);
    }

    @Override
    public void fromPlainString(String text) {
        _isNull = text.equals("{NULL}");
        if (!_isNull) {
            _data = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        _isNull = in.readBoolean();
        if (!_isNull) {
            int length = in.readInt();
            if (length < 0)
                throw new IOException("Invalid data length: " + length);
            _data = new byte[length];
            in.readFully(_data);
        }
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
