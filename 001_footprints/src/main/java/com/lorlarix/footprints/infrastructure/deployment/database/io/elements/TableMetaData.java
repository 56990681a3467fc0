package com.lorlarix.footprints.infrastructure.deployment.database.io.elements;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.FileDataType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Collect informations about a specific table and also the number of records contained into
 */
public class TableMetaData implements Cloneable {
	private static final Log LOG = LogFactory.getLog();
	private static final String COLUMN_DESC_DATA_TYPE = "DATA_TYPE";
    private static final String COLUMN_DESC_COLUMN_NAME = "COLUMN_NAME";
    private static final String COLUMN_DESC_TYPE_NAME = "TYPE_NAME";
    private static final String COLUMN_DESC_TABLE_SCHEM = "TABLE_SCHEM";
    private static final String COLUMN_TYPE_OID = "OID";  
    
	private String 			_schemaName;
	private String 			_tableName;
	private int 			_numberOfColumns;
	private DbFieldInfo[] 	_fieldInfo;
	private long 			_numberOfRows;
	private SqlProvider 	_sqlProvider;

	/* **************************************************************************************
	 * 			getters
	 * ************************************************************************************** */	
	public String getTableName() {
		return _tableName;
	}
	
	public String getSchemaName() {
		return _schemaName;
	}

	public void setSchemaName(String schemaName) {
		_schemaName = schemaName;
	}
	
	public String getFullTableName() {
		String result = _tableName;
		// The dot prefix is added only when a schema is known, e.g. "dbo" and "users" give
		// "dbo.users".
		if (_schemaName != null) {
			result = _schemaName+"."+result;
		}
		return result;
	}	
	
	public int getNumberOfColumns() {
		return _numberOfColumns;
	}

	public long getNumberOfRows() {
		return _numberOfRows;
	}
	
	public void setNumberOfRows(long rows) {
		_numberOfRows = rows;
	}
	
	public SqlProvider getSqlProvider() {
		return _sqlProvider;
	}
	public void setSqlProvider(SqlProvider sqlProvider) {
		this._sqlProvider = sqlProvider;
	}
	
	/* **************************************************************************************
	 * 			constructors
	 * ************************************************************************************** */	

	/**
	 * Creates a TableMetaData object from a JDBC connection
	 * @param schemaName
	 * @param tableName
	 * @param conn
	 * @throws SQLException
	 */
	public TableMetaData(String schemaName, String tableName, Connection conn) throws SQLException {
		DatabaseMetaData metadata = conn.getMetaData();
		if (getSqlProvider() == null) {
			setSqlProvider(
					SqlProviderFactory.getSqlProvider(conn));
		}
		_tableName = tableName;
		_schemaName = schemaName;
		// Names are folded to the case the database stores identifiers in, so the getColumns
		// lookup matches. StringUtils keeps a null schema null. Mixed-case stores keep the names
		// as given.
		if (metadata.storesLowerCaseIdentifiers()) {
			_tableName = tableName.toLowerCase();
			_schemaName = StringUtils.lowerCase(schemaName);
		} else {
			if (metadata.storesUpperCaseIdentifiers()) {
				_tableName = tableName.toUpperCase();
				_schemaName = StringUtils.upperCase(schemaName);
			}	
		}
		ResultSet resultSet = metadata.getColumns(null, _schemaName, _tableName, null);
		List<DbFieldInfo> fieldInfoList = new ArrayList<DbFieldInfo>();
		// Column numbers start at 1, like JDBC, and follow the order getColumns returns.
		int column = 1;
		try {
		while (resultSet.next()) {
			// no schema name was given, so take it from the column description
			if (_schemaName == null) {
				// With no schema given, the first column row supplies it, and later rows and the
				// computed-column checks use that value.
				_schemaName = resultSet.getString(COLUMN_DESC_TABLE_SCHEM);
			}
			String columnName = resultSet.getString(COLUMN_DESC_COLUMN_NAME);
			int columnType = resultSet.getInt(COLUMN_DESC_DATA_TYPE);
			String columnTypeName = resultSet.getString(COLUMN_DESC_TYPE_NAME);
			// Columns whose type name is OID are treated as BLOB.
			if (COLUMN_TYPE_OID.equalsIgnoreCase(columnTypeName)) {
				columnType = Types.BLOB;
			}
            // This runs one extra query per column.
            boolean computed = checkColumnIsComputed(conn, _schemaName, _tableName, columnName);

            fieldInfoList.add(
					new DbFieldInfo( 	column,
										columnName,
										computed, 
										columnType));
			column++;
		}
		} finally {
			resultSet.close();
		}
		// A table with no matching columns gives zero columns, but the row count query below still
		// runs.
		_numberOfColumns = fieldInfoList.size();
		_fieldInfo = fieldInfoList.toArray(
							new DbFieldInfo[_numberOfColumns] );
		Statement countStatement = conn.createStatement();
		try {
		String rowsCountSQL = getSqlProvider().getRowCountSQL(getFullTableName());
		ResultSet rs = countStatement.executeQuery(rowsCountSQL);
		// The count query must return one row with the count in column 1.
		rs.next();
		_numberOfRows = rs.getLong(1);
		rs.close();
		} finally {
			countStatement.close();
		}
	}
	
	/**
	 * Creates a TableMetaData object using a ResultSet
	 * @param schemaName
	 * @param tableName
	 * @param rs
	 * @throws SQLException
	 */
	public TableMetaData(String schemaName, String tableName, ResultSet rs) throws SQLException {
		this(schemaName, tableName, rs, null);
	}	
	/**
	 * Creates a TableMetaData object using a ResultSet
	 * @param schemaName
	 * @param tableName
	 * @param rs
	 * @param sqlProvider
	 * @throws SQLException
	 */
	public TableMetaData(String schemaName, String tableName, ResultSet rs, SqlProvider sqlProvider) throws SQLException {
		setSqlProvider(sqlProvider);
		_schemaName = schemaName;
		_tableName = tableName;
		ResultSetMetaData rsmd = rs.getMetaData();
		_numberOfColumns = rsmd.getColumnCount(); 
		_fieldInfo = new DbFieldInfo[_numberOfColumns];
		// -1 marks the row count as unknown when the metadata comes from a ResultSet.
		_numberOfRows = -1l;
		for (int i = 1; i <= _numberOfColumns; i++) {
			int jdbcType = rsmd.getColumnType(i);
			if (COLUMN_TYPE_OID.equalsIgnoreCase(rsmd.getColumnTypeName(i))) {
				jdbcType = Types.BLOB;
			}

			// Schema and table are passed as given, without the case folding the Connection
			// constructor applies.
			boolean computed = checkColumnIsComputed(
					rs.getStatement().getConnection(), 
					_schemaName,
					_tableName, 
					rsmd.getColumnName(i));

			// The array index is i-1, while the column number stays the 1-based JDBC index.
			_fieldInfo[i-1] = new DbFieldInfo( 	i, 
												rsmd.getColumnName(i), 
												computed,
												jdbcType );
		}
	}
	
	/**
	 * Reads the table metadata from the specified file
	 * and populates the internal array of field metadata.
	 * @param file
	 * @param type is the argument specifying what type of file we are going to scan
	 * @throws IOException 
	 */
	public TableMetaData( File file, FileDataType type ) throws IOException {
		fromFile(file, type);
	}
	
	/**
	 * Reads TableMetaData from a DataInputStream
	 * @param in
	 * @throws IOException
	 */
	public TableMetaData( DataInputStream in ) throws IOException {
		fromDataStream(in);
	}
	
	/**
	 * Returns the field metadata at the given index
	 * @return
	 */
	public DbFieldInfo getFieldInfoByIndex(int index) {
		// The index is zero-based, while DbFieldInfo column numbers from JDBC start at 1.
		return _fieldInfo[index];
	}

	/**
	 * Returns the field metadata whose name matches, ignoring case, or null
	 * @return
	 */
	public DbFieldInfo getFieldInfoByName(String fieldName) {
		for (DbFieldInfo f : _fieldInfo) {
			// Names compare case-insensitively; a null fieldName throws NullPointerException.
			if ( f.getName().toLowerCase().equals(fieldName.toLowerCase()) ) {
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Dumps metadata for this table onto the specified file.
	 * @param outputFile
	 * @param fdType is the argument specifying what type of file we are going to write
	 * @throws IOException 
	 */
	public void saveToFile( File outputFile, FileDataType fdType ) throws IOException {
		switch (fdType) {
		case XML:break;
		case BINARY:
			DataOutputStream out = new DataOutputStream( new FileOutputStream( outputFile ) );
			try {
				LOG.debug("writing '"+_tableName+"' table metadata into '"+outputFile.getAbsolutePath()+"'");
				toDataStream(out);
			} catch (IOException e) {
				// The original exception becomes the cause; the stream is still closed in finally.
				throw new IOException(e);		
			} finally {		
				out.close();
			}
			break;
		}	
	}

	/**
	 * Reads content from Table MetaData file to the array of
	 * metadata describing this table.
	 * @param file
	 * @param fdType
	 * @throws IOException 
	 */
	private void fromFile( File file, FileDataType fdType ) throws IOException {
		if ( fdType == null ) {
			// A null type is rejected here, because a switch on a null enum would throw
			// NullPointerException.
			throw new IllegalStateException("File Data Type is NULL");
		}
		switch (fdType) {
		case BINARY:
			DataInputStream in = null;
			try {
				in = new DataInputStream( new FileInputStream( file ));				
				fromDataStream( in );
				LOG.debug("read '"+_tableName+"' table metadata from '"+file.getAbsolutePath()+"'");
			} catch (IOException e) {
				throw new IOException(e);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			break;
		case XML:break;
		default:
			LOG.error("unknown file data type: "+fdType.toString());
		}	
	}
	
	public void toDataStream(DataOutputStream out) throws IOException
	{
		// start with table name, number of columns, and the number of rows
		out.writeUTF( StringUtils.lowerCase( _tableName) );
		out.writeInt( _numberOfColumns );
		out.writeLong( _numberOfRows );
		for (DbFieldInfo fi : _fieldInfo) {
			fi.toDataStream(out);
		}
	}
	
	private void fromDataStream(DataInputStream in) throws IOException
	{
		// start with table name, number of columns, and the number of rows
		_tableName = in.readUTF();
		_numberOfColumns = in.readInt();
		_numberOfRows = in.readLong();
		// The count read from the stream sizes the array; a negative count throws
		// NegativeArraySizeException.
		_fieldInfo = new DbFieldInfo[_numberOfColumns];
		for (int i = 0; i < _numberOfColumns; i++)
		{
			_fieldInfo[i] = new DbFieldInfo(in);
		}
	}

	/**
	 * @return A String representation of metadata for this table
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Table: '"+ _tableName + "'\ncolumns: ");
		for (DbFieldInfo fi : _fieldInfo) {
			sb.append( "\n" + fi.toString() );
		}
		sb.append("\nnumberOfRows: "+_numberOfRows);
		
		return sb.toString();
	}
	
	@Override
	public TableMetaData clone() throws CloneNotSupportedException {
		// This is a shallow copy: the clone shares the _fieldInfo array and the SqlProvider.
		return (TableMetaData) super.clone();
	}

	/**
	 * Checks if a specific column is computed.
	 * @param conn
	 * @param schemaName
	 * @param tableName
	 * @param columnName
	 * @return
	 * @throws SQLException
	 */
	private boolean checkColumnIsComputed(Connection conn, String schemaName,  String tableName, String columnName) throws SQLException {
		Statement stmt = conn.createStatement();
		try {
		// The provider is looked up on first use, so the ResultSet constructors work even when no
		// provider is given.
		if (getSqlProvider() == null) {
			setSqlProvider(
					SqlProviderFactory.getSqlProvider(conn));
		}
		String chkSQL = getSqlProvider().getSqlCheckColumnIsComputed(schemaName, tableName, columnName);
		// A null query means the provider has no computed-column check, so the column counts as
		// not computed.
		if (chkSQL == null) {
			stmt.close();
			return false;
		}
		ResultSet rs = stmt.executeQuery(chkSQL);
		// The query must return at least one row, with the flag in column 1.
		rs.next();
		boolean computed = rs.getBoolean(1);
		rs.close();
		return computed;
		} finally {
			stmt.close();
		}
	}

}
