package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the whole record of a specific row on a specific table.<br>
 * It is bound to a {@link TableMetaData} object and contains all the values of a row in form of {@link DbField} objects.<br>
 */
public class DbRecord {
	private DbField[] _fields;
	private TableMetaData _tableMetaData;

	/**
	 * Creates a new <code>DbRecord</code> from the current row of a {@link ResultSet}.<br>
	 * @param tmd
	 * @param rs
	 * @throws SQLException
	 * @throws DeploymentException 
	 */
	public DbRecord(TableMetaData tmd, ResultSet rs) throws SQLException, DeploymentException {
		// setTableMetaData must run first: it sizes _fields to the column count that the loop
		// below fills.
		setTableMetaData(tmd);
		for (int i = 0; i < _tableMetaData.getNumberOfColumns(); i++) {
			// Field i comes from column index i of the metadata, so the field order always follows
			// the metadata order.
			_fields[i] = DbFieldFactory.getField(rs, i, tmd);
		}
	}
	
	/**
	 * Creates a new <code>DbRecord</code> by reading its fields from a {@link DataInputStream}.<br>
	 * @param tmd
	 * @param in
	 * @throws IOException 
	 * @throws DeploymentException 
	 */
	public DbRecord(TableMetaData tmd, DataInputStream in) throws IOException, DeploymentException {
		setTableMetaData(tmd);
		for (int i = 0; i < _tableMetaData.getNumberOfColumns(); i++) {
			// Fields are read in metadata order with no count or header, so the stream must hold
			// exactly what toDataStream wrote for the same TableMetaData.
			_fields[i] = DbFieldFactory.getField(in, i, tmd);
		}
	}
	
	/**
	 * Creates a new <code>DbRecord</code> with a Table MetaData  and a list of {@link DbField}s<br>
	 * @param tmd
	 * @param fieldList
	 */
	public DbRecord(TableMetaData tmd, List<DbField> fieldList) {
		setTableMetaData(tmd);
		for (int i = 0; i < _tableMetaData.getNumberOfColumns(); i++) {
			// fieldList needs at least getNumberOfColumns entries, or get throws; extra entries
			// are ignored. Each field's info is replaced by the metadata's info at that index.
			_fields[i] = fieldList.get(i);
			_fields[i].setInfo( tmd.getFieldInfoByIndex(i) );
		}		
	}

	/**
	 * Creates a new <code>DbRecord</code> with only a Table MetaData <br>
	 * For each column it creates a field holding a NULL value.
	 * @param tmd
	 * @throws SQLException 
	 * @throws DeploymentException 
	 */
	public DbRecord(TableMetaData tmd) throws SQLException, DeploymentException {
		setTableMetaData(tmd);
		for (int i = 0; i < _tableMetaData.getNumberOfColumns(); i++) {
			DbFieldInfo fieldInfo = _tableMetaData.getFieldInfoByIndex(i);
			DbField dbField = DbFieldFactory.getField("{NULL}", fieldInfo.getName(), _tableMetaData);
			_fields[i] = dbField;
			_fields[i].setInfo( tmd.getFieldInfoByIndex(i) );
		}
	}

	private void setTableMetaData(TableMetaData tmd) {
		this._tableMetaData = tmd;
		this._fields = new DbField[tmd.getNumberOfColumns()];
	}

	/**
	 * @return Returns the tableMetaData.
	 */
	public TableMetaData getTableMetaData() {
		return _tableMetaData;
	}

	/**
	 * Binds every non-computed field of this record to a PreparedStament
	 * @param pstmt
	 * @throws SQLException
	 */
	public void bindToPreparedStatement( PreparedStatement pstmt ) throws SQLException {
		int parameterIndex = 0;
		for (DbField field : _fields) {
			// Computed columns are skipped, so the statement's parameters must cover only the
			// non-computed columns, in metadata order: each field binds at the next parameter
			// rather than at its column number.
			if ( ! field.getInfo().isComputed() ) {
				DbFieldInfo info = field.getInfo();
				field.setInfo( new DbFieldInfo(++parameterIndex, info.getName(), info.getJdbcType()) );
				try {
					field.bindToStatement(pstmt);
				} finally {
					field.setInfo(info);
				}
			}
		}
	}
	
	/**
	 * Writes every field to a {@link DataOutputStream}
	 * @param out
	 * @throws IOException
	 */
	public void toDataStream( DataOutputStream out ) throws IOException {
		for (DbField f : _fields) {
			// Only the field values are written; a reader must already have the matching
			// TableMetaData to know how many fields to read and their types.
			f.toDataStream(out);
		}	
	}
	
	/**
	 * Sets the value of a particular column
	 * @param columnNumber
	 * @param value
	 */
	public void setDbFieldValue( int columnNumber, Object value ) {
		for (DbField field : _fields) {
			// This matches the DbFieldInfo column number, not the array index. The JDBC-built
			// metadata numbers columns from 1. Every matching field is set, and no match changes
			// nothing.
			if ( columnNumber == field.getInfo().getColumnNumber() ) {
				field.setValue(value);
			}
		}	
	}
	
	/**
	 * Sets the value of the field at the given index.<br>
	 * <i>value</i> is supposed to be a Plain String; a null value sets the field to null.
	 * @param columnNumber
	 * @param value
	 */
	public void setDbFieldValueFromPlainString( int columnNumber, String value ) {
		// Here columnNumber is a zero-based array index, unlike setDbFieldValue(int, Object); an
		// index out of range throws.
		DbField field = _fields[columnNumber];
		if (value == null) {
			field.setValue(null);
		} else {
			field.fromPlainString(value);	// special kind of setter
		}
	}
	
    /**
     * Sets the value of a particular column passing a {@link String} that will be converted by the field
     * into its own value.
     * @param fieldName
     * @param value
     */
    public void setDbFieldValue( String fieldName, String value ) {
        for (DbField field : _fields) {
            // The first case-insensitive match wins; an unknown or null name sets nothing.
            if ( field.getInfo().getName().equalsIgnoreCase(fieldName) ) {
            	if (value == null) {
            		field.setValue(null);
            	} else {
            		field.fromPlainString(value);
            	}
            	return; // We found our Field, we don't need to proceed with the loop
            }
        }   
    }    
	
	/**
	 * Sets the value of a particular column.
	 * @param fieldName
	 * @param value
	 */
	public void setDbFieldValue( String fieldName, Object value ) {
		for (DbField field : _fields) {
			if ( field.getInfo().getName().equalsIgnoreCase(fieldName) ) {
				field.setValue(value);
				return;  // We found our Field, we don't need to proceed with the loop
			}
		}	
	}
	
	/**
	 * Returns a {@link DbField} whose fieldName match the parameter
	 * @param fieldName
	 * @return
	 */
	public DbField getDbField( String fieldName ) {
		DbField result = null;
		for (DbField field : _fields) {
			// The last match wins, unlike the setters, which stop at the first. Returns null when
			// no name matches.
			if ( StringUtils.equalsIgnoreCase(field.getInfo().getName(), fieldName) ) {
				result = field;
			}
		}	
		return result;
	}
	
	/**
	 * Returns an array containing all the fields of this record
	 * @return
	 */
	public DbField[] getDbFields() {
		// This is the internal array, so changes to it alter this record.
		return _fields;
	}
	
	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append("{\n");
		for (int i = 0; i < _fields.length; i++) {
			// Assumes _fields has the same length and order as the metadata's field info.
			res.append("\t" + _tableMetaData.getFieldInfoByIndex(i).toString());
			res.append(" -> ");
			res.append("'" + _fields[i].toString() + "'\n");
		}
		res.append("}");
		return res.toString();
	}
}
