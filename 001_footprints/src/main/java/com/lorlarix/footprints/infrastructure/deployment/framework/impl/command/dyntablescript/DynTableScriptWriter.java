package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command.dyntablescript;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.io.DataWriter;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes dynamic scripts data to DYN_TABLE_SCRIPT table
 */
public class DynTableScriptWriter implements DataWriter	{

	private static final int NEXT_ID_TIMEOUT = 20;
	
	private Connection _conn;
	private SqlProvider _sqlProvider;
	private TableMetaData _tableMetaData;
	
	private String _insertSQL;
	private PreparedStatement _insertStatement;
	
	/**
	 * startTableWriting swaps this token for the full table name held by the metadata.
	 */
	private static final String SQL_FULL_TABLE_NAME_VAR = ":schema." + DynTableScriptReader.TABLE_NAME;
	
	/**
	 * These SQL strings are rewritten in place by startTableWriting and are only valid after that
	 * call.
	 */
	private String _updateActiveSQL = 
			"UPDATE " + SQL_FULL_TABLE_NAME_VAR + 
			" SET is_active = ?" + 
			" WHERE dyn_table_script_id = ?";
	
	private PreparedStatement _updateActiveStatement;
	
	private String _findByActiveAndScriptNameAndDBMSSQL =
			"SELECT *" + 
			"  FROM      " + SQL_FULL_TABLE_NAME_VAR +
			" WHERE      is_active = ?" + 
			"     AND dyn_table_script_name = ?" + 
			"     AND target_dbms_id = ?";
	
	private PreparedStatement _findByActiveAndScriptNameAndDBMSStatement;
	
	private int _recordsUpdated;
	private int _recordsInserted;
	
	/**
	 * Creates new instance of DynTableScriptWriter
	 * @param conn Database Connection to load dynamic scripts into
	 */
	public DynTableScriptWriter(Connection conn) {
		_conn = conn;
	}

	@Override
	public void prepareWriting() throws DeploymentException {
	}

	@Override
	public void startTableWriting(TableMetaData tableMetaData) throws DeploymentException {
		
		try {
			_tableMetaData = tableMetaData;
			_sqlProvider = SqlProviderFactory.getSqlProvider(_conn);
			
			// With autocommit off, deactivating the old row and inserting the new one are made
			// durable together by the single commit after the insert.
			_conn.setAutoCommit(false);
			
			_insertSQL = _sqlProvider.getSqlInsertString(tableMetaData);
			_insertStatement = _conn.prepareStatement(_insertSQL);
			
			_updateActiveSQL = resolveSQL(_updateActiveSQL);
			_updateActiveStatement = _conn.prepareStatement(_updateActiveSQL);
			
			_findByActiveAndScriptNameAndDBMSSQL = resolveSQL(_findByActiveAndScriptNameAndDBMSSQL);
			_findByActiveAndScriptNameAndDBMSStatement = _conn.prepareStatement(_findByActiveAndScriptNameAndDBMSSQL);
		}
		catch (Throwable ex) {
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}

	@Override
	public void writeRecord(DbRecord rec) throws DeploymentException {
		
		try {
			// find old table records where is active, script name and DBMS type equals to new one 
			DbRecord foundRecord = findFirstActiveByScriptNameAndDbms(
					(String) rec.getDbField(DynTableScriptReader.COLUMN_SCRIPT_NAME).getValue(), 
					(Number) rec.getDbField(DynTableScriptReader.COLUMN_DBMS_ID).getValue());
			
			boolean skipRecord = false;
			
			if (foundRecord != null) {
				
				// if old record exists
				String newSqlScript = (String)rec.getDbField(DynTableScriptReader.COLUMN_SQL_SCRIPT).getValue();
				String oldSqlScript = (String)foundRecord.getDbField(DynTableScriptReader.COLUMN_SQL_SCRIPT).getValue();

				// and old record SQL is equals to new record SQL - skip new record
				if (StringUtils.equals(newSqlScript, oldSqlScript)) { 
					skipRecord = true;
				// otherwise set is active of old record as false
				} else {
					DbField isActiveField = 
							DbFieldFactory.newField(
								_tableMetaData.getFieldInfoByName(DynTableScriptReader.COLUMN_IS_ACTIVE).getType(), null);
					// "false" is converted by the column's own field type. Column numbers 1 and 2
					// are the parameter positions in the UPDATE statement.
					isActiveField.fromPlainString(Boolean.toString(false));
					isActiveField.getInfo().setColumnNumber(1);
					
					DbField idField = 
							DbFieldFactory.newField(
								_tableMetaData.getFieldInfoByName(DynTableScriptReader.COLUMN_ID).getType(), null);
					idField.fromPlainString(foundRecord.getDbField(DynTableScriptReader.COLUMN_ID).getValue().toString());
					idField.getInfo().setColumnNumber(2);
				
					isActiveField.bindToStatement(_updateActiveStatement);
					idField.bindToStatement(_updateActiveStatement);
				
					_updateActiveStatement.executeUpdate();
					
					_recordsUpdated++;
				}
			}
			
			// if skipping of new record isn't needed - insert new record
			if (!skipRecord) {
				// Fill Id field
				Long nextId = getNextId(_tableMetaData.getSchemaName(), _tableMetaData.getTableName());
				// Index 0 is the id field, which the reader always adds first.
				rec.setDbFieldValueFromPlainString(0, nextId.toString());
				
				rec.bindToPreparedStatement(_insertStatement);
		
				// Note: If connection is off during execution, it will fail.
				_insertStatement.executeUpdate();
				_conn.commit();
				
				_recordsInserted++;
			}
		}
		catch (Throwable ex) {
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}

	@Override
	public void stopTableWriting() throws DeploymentException {
	}

	@Override
	public void finalizeWriting() throws DeploymentException {
	}
	
	/**
	 * Returns total count of writen and updated records.
	 * @return Total count of writen and updated records
	 */
	public int getTotalRecordsCount() {
		// A changed script counts 2 (one deactivation plus one insert). A new script counts 1 and
		// an unchanged one counts 0.
		return _recordsInserted + _recordsUpdated;
	}
	
	/**
	 * Gets new id for given schema name and table name
	 * 
	 * @param schemaName schema name
	 * @param tableName table name
	 * @return next id for given schema.table
	 * @throws SQLException
	 */
	private Long getNextId(String schemaName, String tableName) throws SQLException {
		StatementExecutor executor = new StatementExecutorImpl(_conn, NEXT_ID_TIMEOUT);
		return executor.getNextId(schemaName, tableName, _sqlProvider);
	}
	
	/**
	 * Finds first active record with given script name and target DBMS id
	 * @param scriptName script name
	 * @param dbmsTypeId target DBMS id
	 * @return Db Record
	 * @throws SQLException
	 */
	private DbRecord findFirstActiveByScriptNameAndDbms(String scriptName, Number dbmsTypeId)
			throws SQLException, DeploymentException {
		DbRecord result = null;
		
		DbField isActiveField = 
				DbFieldFactory.newField(_tableMetaData.getFieldInfoByName(DynTableScriptReader.COLUMN_IS_ACTIVE).getType(), null);
		isActiveField.fromPlainString(Boolean.toString(true));
		// Column numbers 1 to 3 follow the order of the placeholders in the SELECT.
		isActiveField.getInfo().setColumnNumber(1);
		
		DbField scriptNameField = 
				DbFieldFactory.newField(_tableMetaData.getFieldInfoByName(DynTableScriptReader.COLUMN_SCRIPT_NAME).getType(), null);
		scriptNameField.fromPlainString(scriptName);
		scriptNameField.getInfo().setColumnNumber(2);
		
		DbField dbmsTypeIdField = 
				DbFieldFactory.newField(_tableMetaData.getFieldInfoByName(DynTableScriptReader.COLUMN_DBMS_ID).getType(), null);
		dbmsTypeIdField.fromPlainString(dbmsTypeId.toString());
		dbmsTypeIdField.getInfo().setColumnNumber(3);
		
		isActiveField.bindToStatement(_findByActiveAndScriptNameAndDBMSStatement);
		scriptNameField.bindToStatement(_findByActiveAndScriptNameAndDBMSStatement);
		dbmsTypeIdField.bindToStatement(_findByActiveAndScriptNameAndDBMSStatement);
		
		ResultSet resultSet = _findByActiveAndScriptNameAndDBMSStatement.executeQuery();
		// Only the first match is used. The query has no ORDER BY, so which row comes first when
		// several are active is not fixed.
		if (resultSet.next()) {
			// Built from SELECT *, so the row's columns must line up with the table metadata.
			result = new DbRecord(_tableMetaData, resultSet);
		}
		 
		return result;
	}
	
	private String resolveSQL(String sql) {
		return StringUtils.replace(sql, SQL_FULL_TABLE_NAME_VAR, _tableMetaData.getFullTableName());
	}
}
