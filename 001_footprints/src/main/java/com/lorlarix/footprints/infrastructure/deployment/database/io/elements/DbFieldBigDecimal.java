/*
 * Holds one decimal column value with a separate null flag, and converts it between JDBC, text and
 * a binary stream. The flag, not _data, decides null: setValue(null) leaves the old _data in
 * place, but every read path checks the flag first.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for NUMERIC and DECIMAL values.
 */
public class DbFieldBigDecimal extends DbFieldSceletal {

    private BigDecimal _data;

    /**
     * Starts as true, so a new field reads as null until a value is set.
     */
    private boolean _isNull = true;

    @Override
    public void setValue(Object value) {
        if (value == null) {
            _isNull = true;
        } else {
            _isNull = false;
            // A value that is not a BigDecimal fails here with ClassCastException.
            _data = (BigDecimal)value;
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
        // wasNull must follow getBigDecimal on the same column, before any other read from the
        // result set.
        _data = rs.getBigDecimal(getInfo().getColumnNumber());
        _isNull = rs.wasNull();
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        if (_isNull) {
            bindNull(stmt);
        } else {
            stmt.setBigDecimal(getInfo().getColumnNumber(), _data);
        }
    }

    @Override
    public String toPlainString() {
        if (_isNull)
            return "{NULL}";
        return _data.toString();
    }

    @Override
    public void fromPlainString(String text) {
        // Only the exact text "{NULL}" means null. Any other text must parse as a BigDecimal;
        // "12.50" keeps scale 2, and invalid text throws NumberFormatException.
        _isNull = text.equals("{NULL}");
        if (!_isNull) {
            _data = new BigDecimal(text);
        }
    }

    @Override
    public void fromDataStream(DataInputStream in) throws IOException {
        // A null flag, then the value's text form, which keeps its scale.
        _isNull = in.readBoolean();
        if (!_isNull) {
            _data = new BigDecimal(in.readUTF());
        }
    }

    @Override
    public void toDataStream(DataOutputStream out) throws IOException {
        out.writeBoolean(_isNull);
        if (!_isNull) {
            // writeUTF holds at most 65535 encoded bytes, far more than any decimal's text form
            // needs.
            out.writeUTF(_data.toString());
        }
    }
}
