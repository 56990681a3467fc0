/*
 * Checks whether any update step recorded for a build number has stored an error text, and reports
 * the outcome as the update_success result. execute sets the result to false first. It then
 * queries deployment_update for that build's rows whose error column holds at least one character,
 * and switches the result to true only when no row comes back. For a found row, it locates the
 * error text, version range and update pack id by column name through TableMetaData and writes
 * them to the error log without raising an exception. Any failure is rethrown as
 * DeploymentException, and the connection is closed in every case.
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
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Deployment command validating that there are no errors during the execution
 * of the update steps of the specified build
 */
public class CmdValidateUpdateError extends DatabaseDeploymentCommand {
	/**
	 * These columns are read back by name from the query result, so execute does not depend on the
	 * order of the select list.
	 */
	private static final String COLUMN_UPDATE_PACK_ID       = "update_pack_id";
	private static final String COLUMN_TO_VERSION           = "to_ver";
    private static final String COLUMN_FROM_VERSION         = "from_ver";
	private static final String COLUMN_ERROR                = "error";
	private static final String COLUMN_BUILD_NUMBER         = "build_number";

	private static final String TABLE_DEPLOYMENT_UPDATE     = "deployment_update";


	private String             _schema;
	private String             _buildNumber;
	private SqlProvider        _sqlProvider;
    private Connection         _jdbcConnection;
	private static Log _Log = LogFactory.getLog();

	static {
		// Registers an instance under the class name; createDeployCommand hands out fresh
		// instances, so this one acts as a prototype.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
		        CmdValidateUpdateError.class.getName(),
                new CmdValidateUpdateError());
	}

	@Override
	public void setSqlProvider(SqlProvider sqlProvider) {
		_sqlProvider = sqlProvider;
	}
	
	public void setJdbcConnection(Connection connection) {
		_jdbcConnection = connection;
	}

    /**
     * Reuses the injected connection unless it is null or closed; execute closes it afterwards, so
     * a later call opens a new admin connection.
     */
    private Connection getJdbcConnection() throws DeploymentException, SQLException {
        if (_jdbcConnection == null || _jdbcConnection.isClosed()) {
            _jdbcConnection = DBUtils.getApplicationAdminConnection(getConfiguration());
        }
        return _jdbcConnection;
    }
    
	public String getBuildNumber() {
		return _buildNumber;
	}
	
	public void setBuildNumber(String buildNumber) {
		this._buildNumber = buildNumber;
	}
	
	public String getSchema() {
		return _schema;
	}

	public void setSchema(String schema) {
		_schema = schema;
	}


	@Override
	public void setParameters(Map<String, Object> parameters) {
		setBuildNumber((String) parameters.get("build_number"));
		// The schema is replaced only when fp_schema is given; while it stays null, table names
		// are unqualified.
		if (parameters.get("fp_schema") != null) {
			setSchema((String) parameters.get("fp_schema"));
		}
	}

	@Override
	public void execute() throws DeploymentException {
		Connection conn = null;
		// Set before the try so that both a failure and a found error row leave the result at
		// false.
		setResult("update_success", "false");
		try {
			conn = getJdbcConnection();
			if (_sqlProvider == null) {
				_sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());
			}
			conn.setAutoCommit(false);
			StatementExecutor executor = new StatementExecutorImpl(conn,getTimeout());
			ResultSet resultSet = getUpdateErrorByBuildNumberFromTable(executor);
			// A null result set from fetch means no matching row, and this is the only path that
			// sets the result to true.
			if (resultSet == null) {
				setResult("update_success", "true");
			} else {
		        // TableMetaData maps column names to column numbers for this result set, so each
		        // value is read by name rather than by position.
		        TableMetaData tableMetaData = new TableMetaData(_schema,TABLE_DEPLOYMENT_UPDATE,resultSet);
		        DbFieldInfo errorFieldInfo        = tableMetaData.getFieldInfoByName(COLUMN_ERROR);
		        DbFieldInfo fromVersionFieldInfo  = tableMetaData.getFieldInfoByName(COLUMN_FROM_VERSION);
		        DbFieldInfo toVersionFieldInfo    = tableMetaData.getFieldInfoByName(COLUMN_TO_VERSION);
		        DbFieldInfo updatePackIdFieldInfo = tableMetaData.getFieldInfoByName(COLUMN_UPDATE_PACK_ID);
		        
		        String errorField        = resultSet.getString(errorFieldInfo.getColumnNumber());
		        String fromVersionField  = resultSet.getString(fromVersionFieldInfo.getColumnNumber()); 
		        String toVersionField    = resultSet.getString(toVersionFieldInfo.getColumnNumber());
		        String updatePackIdField = resultSet.getString(updatePackIdFieldInfo.getColumnNumber());
		        
		        // Only the row returned by fetch is logged, and the command then completes
		        // normally; callers must check update_success to detect the error.
		        _Log.error("Error during executing step "+updatePackIdField+" updating from version "+fromVersionField+ " to version "+ toVersionField+" . Details: "+errorField);
			}
			if (resultSet != null){
				resultSet.close();
			}
			conn.commit();
		} catch (Throwable ex) {
			throw new DeploymentException ( ex.getMessage());
		} finally {
		    DBUtils.closeConnection(conn);
		}

	}


	/**
	 * The LIKE '_%' test needs at least one character, so both NULL and empty error texts are
	 * skipped; e.g. error '' does not match and error 'x' does. The reader's fetch result is
	 * returned as is, and execute treats null as no match.
	 */
	private ResultSet getUpdateErrorByBuildNumberFromTable(StatementExecutor executor) throws Exception {
		String getUpdateErrorByBuildNumberSql  ;
		if ( _schema == null ) {
			getUpdateErrorByBuildNumberSql  = "select " + COLUMN_ERROR + ", " + COLUMN_FROM_VERSION + ", " + COLUMN_TO_VERSION + ", " + COLUMN_UPDATE_PACK_ID + 
							   				  " from " + TABLE_DEPLOYMENT_UPDATE + " where (" + COLUMN_ERROR + " IS NOT NULL  AND " + COLUMN_ERROR+" LIKE '_%') "+" AND " + COLUMN_BUILD_NUMBER + " = ?";
		}else {
			getUpdateErrorByBuildNumberSql  = "select " + COLUMN_ERROR + ", " + COLUMN_FROM_VERSION + ", " + COLUMN_TO_VERSION + ", " + COLUMN_UPDATE_PACK_ID + 
				      						  " from " + _schema + "." + TABLE_DEPLOYMENT_UPDATE + " where (" + COLUMN_ERROR + " IS NOT NULL  AND " + COLUMN_ERROR+" LIKE '_%') "+" AND " + COLUMN_BUILD_NUMBER + " = ?";

		}
		
		StatementReader reader = executor.executeReader(getUpdateErrorByBuildNumberSql,
				new DbField[] { DbFieldFactory.newField(DbFieldType.STRING, getBuildNumber()) });
		return reader.fetch();
	}



	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdValidateUpdateError();
	}
}
