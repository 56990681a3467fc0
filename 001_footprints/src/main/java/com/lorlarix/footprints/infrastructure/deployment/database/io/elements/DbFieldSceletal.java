package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base for DbField implementations holding the field information.
 */
abstract class DbFieldSceletal implements DbField {

    private DbFieldInfo _info;

    @Override
    public DbFieldInfo getInfo() {
        return _info;
    }

    @Override
    public void setInfo(DbFieldInfo info) {
        _info = info;
    }

    /**
     * Bind a NULL of appropriate type for this field to statement specified in
     * parameter.
     */
    void bindNull(PreparedStatement stmt) throws SQLException {
        // The info must be set first. The NULL is typed with the info's JDBC type, not by the
        // field class.
        stmt.setNull(_info.getColumnNumber(), _info.getJdbcType());
    }
}
