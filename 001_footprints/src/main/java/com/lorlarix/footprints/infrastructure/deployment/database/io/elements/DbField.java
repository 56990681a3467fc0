package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One value of a table column, movable between a ResultSet, a PreparedStatement, a data stream and
 * plain text ("{NULL}" for null).
 */
public interface DbField {

    DbFieldInfo getInfo();

    void setInfo(DbFieldInfo info);

    Object getValue();

    void setValue(Object value);

    void fromResultSet(ResultSet rs) throws SQLException;

    void bindToStatement(PreparedStatement stmt) throws SQLException;

    void fromDataStream(DataInputStream in) throws IOException;

    void toDataStream(DataOutputStream out) throws IOException;

    void fromPlainString(String text);

    String toPlainString();
}
