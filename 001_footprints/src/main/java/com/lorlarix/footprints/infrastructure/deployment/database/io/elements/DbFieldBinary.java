package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbField implementation for BINARY, VARBINARY and LONGVARBINARY values (e.g. PostgreSQL bytea,
 * MySQL blob): a DbFieldBlob that moves its bytes to and from JDBC as plain bytes.
 */
public class DbFieldBinary extends DbFieldBlob {

    @Override
    public void fromResultSet(ResultSet rs) throws SQLException {
        byte[] data = rs.getBytes(getInfo().getColumnNumber());
        setValue(rs.wasNull() ? null : data);
    }

    @Override
    public void bindToStatement(PreparedStatement stmt) throws SQLException {
        byte[] data = (byte[]) getValue();
        if (data == null) {
            bindNull(stmt);
        } else {
            stmt.setBytes(getInfo().getColumnNumber(), data);
        }
    }
}
