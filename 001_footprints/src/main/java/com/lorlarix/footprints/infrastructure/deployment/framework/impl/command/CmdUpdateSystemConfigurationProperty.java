/*
 * Updates one stored value of a configuration setting for a given owner, in a single database
 * transaction. execute first finds the setting's id in cfg_setting from its constant name. It then
 * finds the matching cfg_setting_val row for that id, owner type and owner id, and stops with a
 * DeploymentException if either lookup gives null or 0. Next it picks the value column from the
 * setting type and reads table metadata to learn that column's database type. Finally it binds the
 * text value as that type in a parameterized UPDATE and commits. The optional fp_schema qualifies
 * every table name used.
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
import java.util.Map;

/**
 * Deployment command to set/update a configuration setting of the application.
 * The user provides fp_schema, name and type, value of the setting to be 
 * updated.
 */
public class CmdUpdateSystemConfigurationProperty extends DatabaseDeploymentCommand {
	/**
	 * Column and table names shared by the lookups and the update; getSettingValueIdFromTable and
	 * the UPDATE filter on the same three columns, so both address the same row.
	 */
	private static final String COLUMN_SETTING_ID           = "cfg_setting_id";
	private static final String COLUMN_SETTING_VAL_ID       = "cfg_setting_val_id";
	private static final String COLUMN_OWNER_TYPE_NAME      = "cfg_setting_owner_type_name";
	private static final String COLUMN_OWNER_ID             = "owner_id";
	private static final String COLUMN_SETTING_CONST        = "cfg_setting_const";
	private static final String TABLE_SETTING_VAL           = "cfg_setting_val";
	private static final String TABLE_SETTING               = "cfg_setting";

	/**
	 * When null, every statement uses unqualified table names; otherwise tables are written as
	 * schema.table, e.g. fp.cfg_setting_val for schema fp.
	 */
	private String             _schema;
	private String             _settingName           = "";
	private String             _settingOwnerType;
	private String             _settingType;
	private String             _settingValue;
	private Long               _ownerId;
	private SqlProvider        _sqlProvider;
    private Connection         _jdbcConnection;
	private static Log _Log = LogFactory.getLog();

	static {
		// Registers an instance under the class name when the class loads; createDeployCommand
		// returns a fresh instance, so the registered one serves as a prototype.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
		        CmdUpdateSystemConfigurationProperty.class.getName(),
                new CmdUpdateSystemConfigurationProperty());
	}

	public String getSchema() {
		return _schema;
	}

	public void setSchema(String schema) {
		_schema = schema;
	}

	public void setSettingName(String name) {
		_settingName = name;
	}

	public String getSettingName() {
		return _settingName;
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
	public void setSqlProvider(SqlProvider sqlProvider) {
		_sqlProvider = sqlProvider;
	}
	
	public void setJdbcConnection(Connection connection) {
		_jdbcConnection = connection;
	}

    /**
     * Reuses the injected connection while it is open; if none was set or it has been closed
     * (execute closes it in its finally block), opens a new admin connection from the
     * configuration.
     */
    private Connection getJdbcConnection() throws DeploymentException,
            SQLException {
        if (_jdbcConnection == null || _jdbcConnection.isClosed()) {
            _jdbcConnection = DBUtils.getApplicationAdminConnection(getConfiguration());
        }
        return _jdbcConnection;
    }

	@Override
	public void setParameters(Map<String, Object> parameters) {
		// The casts assume String values; any other type throws ClassCastException.
		setSettingName((String) parameters.get("name"));
		setSettingType((String) parameters.get("type"));
		setSettingValue((String) parameters.get("value"));
		setSettingOwnerType((String) parameters.get("owner_type"));
		// owner_id goes through toString, so a number or its text both work, e.g. Integer 42 or
		// "42" become 42L; a missing key throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		setOwnerId(Long.parseLong(parameters.get("owner_id").toString()));
		// The schema is replaced only when fp_schema is present, so an absent key keeps any schema
		// set earlier.
		if (parameters.get("fp_schema") != null) {
			setSchema((String) parameters.get("fp_schema"));
		}
	}

	@Override
	public void execute() throws DeploymentException {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = getJdbcConnection();
			if (_sqlProvider == null) {
				_sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
			}
			// Auto-commit is off so the lookups and the update form one transaction, rolled back
			// when a row is missing and committed at the end.
			conn.setAutoCommit(false);
			StatementExecutor executor = new StatementExecutorImpl(conn,getTimeout());
			Long settingId = getSettingIdFromTable(executor);
			// 0 means not found, because getSettingIdFromTable returns 0 when fetch yields no
			// result set.
			if (settingId == null || settingId == 0) {
				conn.rollback();
				throw new DeploymentException("Setting with name (" + getSettingName() + ") can not be found.");
			}
			Long settingValueId = getSettingValueIdFromTable(executor,settingId);
			if (settingValueId==null||settingValueId==0){
				conn.rollback();
				throw new DeploymentException("Setting value with input parameters can not be found.");
			}
			String updateSQL;
			if (_schema == null){
				// The SET column comes from SettingType.getColumnName for the setting type;
				// placeholders are ordered value, setting id, owner type, owner id, matching the
				// bind array below.
				updateSQL = "UPDATE " + TABLE_SETTING_VAL + " SET " +  SettingType.getColumnName(getSettingType()) + "=? WHERE " + 
								   COLUMN_SETTING_ID + " = ? AND " + COLUMN_OWNER_TYPE_NAME + " = ? AND " +
								   COLUMN_OWNER_ID + " = ?";
			}else{
				updateSQL = "UPDATE " + _schema + "." + TABLE_SETTING_VAL + " SET " +  SettingType.getColumnName(getSettingType()) + "=? WHERE " + 
								   COLUMN_SETTING_ID + " = ? AND " + COLUMN_OWNER_TYPE_NAME + " = ? AND " +
								   COLUMN_OWNER_ID + " = ?";
			}
			stmt = conn.createStatement();
			String selectSQL;
			if (_schema == null){
				selectSQL = "SELECT * from "+ TABLE_SETTING_VAL;
			}else{
				selectSQL = "SELECT * from "+ _schema + "." + TABLE_SETTING_VAL ;
			}
			// This full-table query is used only for its column metadata, so TableMetaData can
			// report the database type of the value column.
			ResultSet tableDataResultSet = stmt.executeQuery(selectSQL);
			TableMetaData tableMetaData = new TableMetaData(_schema,TABLE_SETTING_VAL,tableDataResultSet);
			DbFieldInfo info = tableMetaData.getFieldInfoByName(SettingType.getColumnName(getSettingType()));
			// The value arrives as text and is turned into a field of the value column's own type,
			// while the key fields are bound as LONG, STRING and LONG.
			executor.executeStatement(updateSQL,new DbField[]{DbFieldFactory.newField(info.getType(), getSettingValue()),DbFieldFactory.newField(DbFieldType.LONG, settingId),DbFieldFactory.newField(DbFieldType.STRING, getSettingOwnerType()),DbFieldFactory.newField(DbFieldType.LONG, getOwnerId())});
			conn.commit();
		} catch (Throwable ex) {
			throw new DeploymentException ( ex.getMessage());
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					_Log.debug("Could not close statement. Details: " + ex.getMessage());
				}
			}
		    // The connection is closed even when it was injected through setJdbcConnection; a
		    // later getJdbcConnection call then opens a fresh one.
		    DBUtils.closeConnection(conn);
		}

	}


	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdUpdateSystemConfigurationProperty();
	}
	

	/**
	 * Matches cfg_setting_const against the setting name and reads column 1 of the fetched row. A
	 * null result set gives 0, and JDBC getLong also returns 0 for SQL NULL, so execute treats
	 * both as not found.
	 */
	private Long getSettingIdFromTable(StatementExecutor executor) throws Exception {
		String settingIdSql;
		if (_schema == null){
			settingIdSql = "select " + COLUMN_SETTING_ID + " from " + TABLE_SETTING + " where " +
						   COLUMN_SETTING_CONST + " = ?";
		}else{
			settingIdSql = "select " + COLUMN_SETTING_ID + " from " + _schema + "." + TABLE_SETTING + " where " +
						   COLUMN_SETTING_CONST + " = ?";
		}
		StatementReader reader = executor.executeReader(settingIdSql,
				new DbField[] { DbFieldFactory.newField(
						DbFieldType.STRING, getSettingName()) });
		ResultSet resultSet = reader.fetch();
		Long res;
		if (resultSet == null) {
			res = 0L;
		} else {
			res = resultSet.getLong(1);
		}
		if (resultSet != null){
			resultSet.close();
		}
		return res;
	}
	

	/**
	 * Works like getSettingIdFromTable but is keyed on setting id, owner type name and owner id,
	 * returning 0 when fetch yields no result set.
	 */
	private Long getSettingValueIdFromTable(StatementExecutor executor,Long settingId) throws Exception {
		String settingValueIdSql;
		if (_schema == null){
			settingValueIdSql = "select " + COLUMN_SETTING_VAL_ID + " from " + TABLE_SETTING_VAL + " where " +
						   COLUMN_SETTING_ID + " = ? AND " + COLUMN_OWNER_TYPE_NAME + " = ? AND " +
						   COLUMN_OWNER_ID + " = ?";
		}else{
			settingValueIdSql = "select " + COLUMN_SETTING_VAL_ID + " from " + _schema + "." + TABLE_SETTING_VAL + " where " +
						   COLUMN_SETTING_ID + " = ? AND " + COLUMN_OWNER_TYPE_NAME + " = ? AND " +
						   COLUMN_OWNER_ID + " = ?";
		}
		StatementReader reader = executor.executeReader(settingValueIdSql,
				new DbField[] { DbFieldFactory.newField(
						DbFieldType.LONG, settingId), DbFieldFactory.newField(
								DbFieldType.STRING,getSettingOwnerType()), DbFieldFactory.newField(
							DbFieldType.LONG,getOwnerId())
								});
		ResultSet resultSet = reader.fetch();
		Long res;
		if (resultSet == null) {
			res = 0L;
		} else {
			res = resultSet.getLong(1);
		}
		if (resultSet != null){
			resultSet.close();
		}
		return res;
	}

}
