/*
 * Inserts one row into cfg_setting_val over JDBC, inside a transaction on an application admin
 * connection. setParameters reads the setting name, value type, value, owner type and owner id,
 * plus an optional schema and explicit ids. execute works out the setting id, either as given or
 * by looking up cfg_setting by its constant name. It takes the row id as given or from the
 * executor's next-id query. It then fills a DbRecord that is built from the table's metadata and
 * runs the provider's insert statement. The column that receives the value depends on the setting
 * type. The connection and SQL provider can be injected, and otherwise are obtained when execute
 * runs.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementReader;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.SettingType;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description This class will add an entry to the table cfg_setting_val, which represents 
 * setting value
 * 
 * Requirements to create Setting Value entry FK to cfg_setting table must exist
 */
public class CmdAddSystemConfigurationProperty extends DatabaseDeploymentCommand {
	
	private static final String  COLUMN_SETTING_ID = "cfg_setting_id";   
	private static final String  COLUMN_SETTING_VALUE_ID = "cfg_setting_val_id";
	private static final String  COLUMN_OWNER_TYPE_NAME = "cfg_setting_owner_type_name";
	private static final String  COLUMN_SETTING_TYPE = "val_type_cd";
	private static final String  COLUMN_OWNER_ID = "owner_id";
	private static final String  COLUMN_SETTING_CONST = "cfg_setting_const";
	private static final String  TABLE_SETTING_VAL = "cfg_setting_val";
	private static final String  TABLE_SETTING = "cfg_setting";
	private String _schema;
	private Long _settingId;
	private Long _settingValueId;
	/**
	 * Starts as an empty string, so the lookup and the error message have a name even if
	 * setSettingName is never called.
	 */
	private String _settingName = "";
	private String _settingOwnerType;
	private String _settingType;
	private String _settingValue;
	private Long _ownerId;
	private SqlProvider _sqlProvider;
	private Connection _jdbcConnection;
	private static Log _Log = LogFactory.getLog();
	
	
	public String getSchema() {
		return _schema;
	}
	public void setSchema(String schema) {
		this._schema = schema;
	}
	
	public Long getSettingId() {
		return _settingId;
	}
	public void setSettingId(Long settingId) {
		this._settingId = settingId;
	}
	
	public Long getSettingValueId() {
		return _settingValueId;
	}
	public void setSettingValueId(Long settingValueId) {
		this._settingValueId = settingValueId;
	}
	public void setSettingName(String name) {
		this._settingName = name;
	}
	public String getSettingName() {
		return this._settingName;
	}
	
	public String getSettingOwnerType() {
		return _settingOwnerType;
	}
	public void setSettingOwnerType(String settingOwnerType) {
		this._settingOwnerType = settingOwnerType;
	}
	
	public Long getOwnerId() {
		return _ownerId;
	}
	public void setOwnerId(Long ownerId) {
		this._ownerId = ownerId;
	}
	
	public String getSettingType() {
		return _settingType;
	}
	public void setSettingType(String settingType) {
		this._settingType = settingType;
	}

	public String getSettingValue() {
		return _settingValue;
	}

	public void setSettingValue(String settingValue) {
		this._settingValue = settingValue;
	}
	
	@Override
	public void setSqlProvider( SqlProvider sqlProvider ) {
		this._sqlProvider = sqlProvider;
	}
	
	public void setJdbcConnection(Connection connection) {
		this._jdbcConnection = connection;
	}
	
	/**
	 * Reuses the injected connection while it is open. Otherwise it opens an admin connection from
	 * the command's configuration and keeps it for later calls.
	 */
	private Connection getJdbcConnection() throws DeploymentException, SQLException {
		if( _jdbcConnection == null || _jdbcConnection.isClosed()) {
			_jdbcConnection = DBUtils.getApplicationAdminConnection(this.getConfiguration() );
		}
		return _jdbcConnection;
	}

	@Override
	public void setParameters(Map<String, Object> parameters) {
		this.setSettingName((String)parameters.get("name"));
		this.setSettingType((String)parameters.get("type"));
		this.setSettingValue((String)parameters.get("value"));
		this.setSettingOwnerType((String)parameters.get("owner_type"));		
		if( parameters.get("owner_id") != null ) {
			// The value goes through toString, so either a number or a numeric string is accepted.
			// Text that is not a number makes Long.parseLong throw from setParameters.
			this.setOwnerId(Long.parseLong(parameters.get("owner_id").toString()));
		}
		
		this.setOptionalParameters(parameters);		
	}

	@Override
	public void execute() throws DeploymentException {
		Connection conn = null;
		Statement stmt=null;
		try {
			conn = this.getJdbcConnection();
			// Without an injected provider, one is chosen by the configured database type. It is
			// kept for later executions.
			if( _sqlProvider == null ) {
				_sqlProvider = SqlProviderFactory.getSqlProvider(this.getConfiguration().getDatabaseType());
			}
		    // Auto-commit is off, so the lookup and the insert form one transaction that is
		    // committed only after the insert.
		    conn.setAutoCommit(false);  			
		    StatementExecutor executor = new StatementExecutorImpl(conn, this.getTimeout());
		    			
			Long settingId = getSettingId();
			if(settingId == null) {
				// Only used when no setting_id parameter was given. The lookup matches the setting
				// name against cfg_setting_const.
				settingId = getSettingIdFromTable(executor);
			}
			// Zero counts as not found, because getSettingIdFromTable returns 0 when the query
			// yields no row.
			if(settingId == null || settingId == 0) {
				conn.rollback();
				throw new DeploymentException("Setting with name (" + this.getSettingName() + ") can not be found.");
			}
			
		    Long settingValId = getSettingValueId();
		    if(settingValId == null) {
		    	// Without an explicit setting_value_id, the executor produces the next id for
		    	// cfg_setting_val, using the provider's SQL.
		    	settingValId = executor.getNextId(_schema, TABLE_SETTING_VAL, _sqlProvider);
		    }
		    
		    String sql;
		    stmt = conn.createStatement();
		    // The insert string and the record both come from this metadata, which the same
		    // connection reads for the schema and table.
		    TableMetaData tableMetaData = new TableMetaData(_schema, TABLE_SETTING_VAL, conn);
		    sql = _sqlProvider.getSqlInsertString(tableMetaData); // Get insert string
		    List<DbField> fieldList = new ArrayList<DbField>();
		    
		    // Creates one field per table column, by column index, so setDbFieldValue can then
		    // address each column by its number. Columns not set below keep whatever the factory
		    // gave them.
		    for(int i=0; i<tableMetaData.getNumberOfColumns(); i++) {	    
		    	fieldList.add(DbFieldFactory.newField(null, i, tableMetaData));    	
		    }
		    
		    DbRecord rec = new DbRecord(tableMetaData,  fieldList);
		    DbFieldInfo info;
		    info = tableMetaData.getFieldInfoByName(COLUMN_SETTING_ID);
		    rec.setDbFieldValue(info.getColumnNumber(), settingId);
		    
		    info = tableMetaData.getFieldInfoByName(COLUMN_SETTING_VALUE_ID);
		    rec.setDbFieldValue(info.getColumnNumber(), settingValId);
		    
		    info = tableMetaData.getFieldInfoByName(COLUMN_OWNER_TYPE_NAME);
		    rec.setDbFieldValue(info.getColumnNumber(), this.getSettingOwnerType());
		    
		    info = tableMetaData.getFieldInfoByName(COLUMN_SETTING_TYPE);
		    rec.setDbFieldValue(info.getColumnNumber(), this.getSettingType());
		    
		    info = tableMetaData.getFieldInfoByName(COLUMN_OWNER_ID);
		    rec.setDbFieldValue(info.getColumnNumber(), this.getOwnerId());		    
		    
		    // the value column depends on the setting type
		    info = tableMetaData.getFieldInfoByName(SettingType.getColumnName( this.getSettingType()));
		    rec.setDbFieldValue(info.getColumnNumber(), this.getSettingValue());
		    		    
		    executor.executeStatement(sql, rec);
		    
		    conn.commit();
						  
		} catch (Throwable ex) {
			// Any failure, including the not-found case above, is rethrown as a
			// DeploymentException that carries only the message text.
			throw new DeploymentException(ex.getMessage());
		} finally {
			if( stmt != null ) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					_Log.debug("Could not close statement. Details: " + ex.getMessage());
				}
			}
			// The connection is closed in every outcome, injected ones included. A later execute
			// reopens one through getJdbcConnection once this one reports closed.
			DBUtils.closeConnection(conn);
		}   			
	}

	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdAddSystemConfigurationProperty();
	}	
	
	/**
	 * Each optional key is applied only when present, so values set earlier through the public
	 * setters survive a map that lacks them.
	 */
	private void setOptionalParameters(Map<String, Object> parameters) {
		if( parameters.get("fp_schema") != null ) {
			this.setSchema((String)parameters.get("fp_schema"));
		}
		if( parameters.get("setting_id") != null ) {
			this.setSettingId(Long.parseLong(parameters.get("setting_id").toString()));
		}
		if( parameters.get("setting_value_id") != null ) {
			this.setSettingValueId(Long.parseLong(parameters.get("setting_value_id").toString()));
		}		
	}
	
	/**
	 * Returns the setting id for the current name, or 0 when fetch yields no row.
	 */
	private Long getSettingIdFromTable(StatementExecutor executor) throws Exception {
		String settingIdSql;
	    // The table name gets a schema prefix only when fp_schema was supplied. Otherwise the
	    // connection's default schema resolves it.
	    if ( _schema == null ) {
	    	settingIdSql = "select " + COLUMN_SETTING_ID + " from " + TABLE_SETTING + " where " + COLUMN_SETTING_CONST + " = ?";
	    } else {
	    	settingIdSql = "select " + COLUMN_SETTING_ID + " from " + _schema + "." + TABLE_SETTING + " where " + COLUMN_SETTING_CONST + " = ?";
	    }
	    	    
		// The name is bound as a string parameter rather than placed into the SQL text.
		StatementReader reader = executor.executeReader(settingIdSql, new DbField[] {
                DbFieldFactory.newField(DbFieldType.STRING, this.getSettingName())});
		ResultSet resultSet = reader.fetch();
		Long res;
		if(resultSet == null) {
			res = 0L;
		} else {
			// Reads the first column of the row that fetch positioned, which is cfg_setting_id.
			res = resultSet.getLong(1);
		}
		if(resultSet != null) {
			resultSet.close();
		}
		return res;
	}
	
	static {
		// Registers a prototype under the fully qualified class name. createDeployCommand returns
		// fresh, unconfigured instances of this command.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdAddSystemConfigurationProperty.class.getName(), new CmdAddSystemConfigurationProperty());
	}
}
