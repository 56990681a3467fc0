package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A Factory of DbField related objects for use with Java's ResultSet,
 * PreparedStatement and DataStream functionalities.
 */
public final class DbFieldFactory {
    
    private DbFieldFactory() {}
    
    /**
     * Return a DbField containing the data at index position using the field
     * information found in the table meta data, read from the current record
     * of the ResultSet.
     * 
     * @param rs
     * @param index
     * @param tmd
     * @return  DbField.
     * @throws SQLException
     */
    public static DbField getField(ResultSet rs, int index, 
            TableMetaData tmd) throws SQLException, DeploymentException {        
        // The info is set before filling because fromResultSet reads the column number from it.
        DbField field = newFieldByFieldInfo(tmd.getFieldInfoByIndex(index));
        field.fromResultSet(rs);
        return field;
    }

    /**
     * Creates and returns a new field based on DbFieldInfo and filled with the 
     * given text value.
     *  
     * @param value
     * @param fieldName
     * @param tmd
     * @return
     */
    public static DbField getField(String value, String fieldName,
            TableMetaData tmd) throws SQLException, DeploymentException {
        // The field is looked up by name rather than by index. The text "{NULL}" yields a null
        // value.
        DbField field = newFieldByFieldInfo(tmd.getFieldInfoByName(fieldName));
        field.fromPlainString(value);
        return field;
    }
    
    /**
     * Creates a field for the field information at index in tmd and fills it
     * from the data stream.
     * 
     * @param in
     * @param index
     * @param tmd
     * @return
     * @throws IOException
     * @throws DeploymentException
     */
    public static DbField getField(DataInputStream in, int index,
            TableMetaData tmd) throws IOException, DeploymentException {
        // Fields must be read in the same order they were written, because each one reads its own
        // null flag and value.
        DbField field = newFieldByFieldInfo(tmd.getFieldInfoByIndex(index));
        field.fromDataStream(in);
        return field;
    }    
    
    /**
     * Creates a field of given type, containing given value.
     * @param type
     * @param value
     */
    public static DbField newField(DbFieldType type, Object value) {
        // The empty info has column number 0 and JDBC type 0, and 0 is not a valid JDBC parameter
        // index for binding.
        DbField field = type.newField();
        DbFieldInfo info = new DbFieldInfo();
        field.setInfo(info);
        field.setValue(value);
        return field;
    }

    /**
     * Creates a field with data from value, according with the field information
     * at index in tmd. Uses data types found in DbFieldType.
     * 
     * @param value
     * @param index
     * @param tmd
     */
    public static DbField newField(Object value, int index, TableMetaData tmd) 
        throws DeploymentException {
        DbField field = newFieldByFieldInfo(tmd.getFieldInfoByIndex(index));
        // setValue casts the value, so it must match the Java type of the field's DbFieldType.
        field.setValue(value);
        return field;
    }

    /**
     * Creates a field by the field information received.
     * @param info
     * @return  Field.
     * @throws DeploymentException
     */
    private static DbField newFieldByFieldInfo(DbFieldInfo info) 
            throws DeploymentException {
        DbFieldType type = info.getType();
        // This is null when the JDBC type has no entry in the DbFieldType mapping.
        if (type == null) {
            throw new DeploymentException(
                    "no correspondent field type for JDBC type: " + 
                    info.getJdbcType());
        }
        DbField field = type.newField();
        if (field == null) {
            throw new DeploymentException(
                    "unhandled field type: " + type.toString());
        }
        field.setInfo(info);
        return field;
    }
}
