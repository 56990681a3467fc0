/*
 * Manages the database tables that hold imported rows, running plain SQL on connections from the
 * admin data source: it drops the staging or backup table, renames the staging table to its backup
 * name, marks failed rows INVALID, and counts rows. Each public method opens its own connection
 * and builds its SQL by joining strings. Most methods catch SQLException, log it through the
 * logging helper and return normally, so on failure a caller sees no effect or a count of 0.
 * doesTableExist differs: it throws ImportingServiceException instead. The update and the row
 * count address the backup table name from the specification, which is the name the rename step
 * gives the staging table.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.importing.staging.ImportDynamicColumnSpecification;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ImportStagingTableHelper {
	/**
	 * Largest number of ids put in one UPDATE's IN list; for example, 120 ids run as three
	 * statements of 50, 50 and 20.
	 */
	private static final int BATCH_SIZE_FOR_UPDATING_FAILED_ROWS = 50;

	/**
	 * Every statement in this class runs on a connection from the data source qualified as
	 * "adminDataSource".
	 */
	@Autowired
	@Qualifier("adminDataSource")
	private DataSource _adminDataSource;
	/**
	 * Supplies the database vendor type, which picks the rename syntax, and the default schema
	 * that holds app_user.
	 */
	@Autowired
	private DataAccessService _dataAccessService;
	@Autowired
	private ImportLoggingHelper _importLoggingHelper;

	/**
	 * The given name goes straight into the DROP statement, so it may carry a schema prefix.
	 * Unlike deleteExistingTable, there is no existence check first, so a missing table only shows
	 * up as a logged error.
	 */
	public void deleteCurrentImportStagingTable(String tableToDelete) {
		_importLoggingHelper.debug("Deleting import stating table {0}", tableToDelete);
		String sql = null;
		Statement statement = null;
		// try-with-resources closes the connection, and the finally block closes the statement on
		// its own.
		try (Connection connection = _adminDataSource.getConnection()) {
			statement = connection.createStatement();
			sql = "DROP TABLE " + tableToDelete;
			statement.execute(sql);
		} catch (SQLException e) {
			_importLoggingHelper.error(e, "error deleting the staging table for imports.");
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, "Could not close database statement. Reason: " + ex.getMessage());
				}
			}
		}
	}

	public void renameStagingAreaTable(ImportDynamicTableSpecification importStagingTable) {
		String sql = null;
		Statement statement = null;
		try (Connection connection = _adminDataSource.getConnection()) {
			statement = connection.createStatement();
			switch (_dataAccessService.getDatabaseProvider().getDatabaseVendorType()) {
				case SQLSERVER: {
					String newTableName = importStagingTable.getCompleteBackupTableNameIncludingSchema();
					// SQL Server's sp_rename takes the new name without a schema, so everything up
					// to and including the first dot is cut off; for example, "s.x_backup" becomes
					// "x_backup".
					sql = "sp_rename '" + importStagingTable.getCompleteTableName() + "', '" + newTableName.substring(newTableName.indexOf(".") + 1) + "'";
					break;
				}
				default:
					// Other vendors use ALTER TABLE ... RENAME TO with the bare backup table name.
					sql = "ALTER TABLE " + importStagingTable.getCompleteTableName() + " RENAME TO " + importStagingTable.getBackupTableName();
					break;
			}
			statement.execute(sql);
		} catch (SQLException e) {
			_importLoggingHelper.error(e, importStagingTable.getImportOperation(), "error renaming the staging table for imports.");
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, importStagingTable.getImportOperation(), "Could not close database statement. Reason: " + ex.getMessage());
				}
			}
		}
	}

	public void deleteExistingBackupTables(ImportOperation importOperation) {
		// A null operation, a null id, or an id of zero or below means no backup table can be
		// named, so the method returns without touching the database.
		if (importOperation == null || importOperation.getId() == null || importOperation.getId() <= 0) {
			_importLoggingHelper.debug(importOperation, "No need to delete any backup table for import.");
			return;
		}
		_importLoggingHelper.debug(importOperation, "Deleting backup tables for import");
		// The names come from the tenant id and the operation id; for example, operation 42 gives
		// table import_42_backup in schema "<tenant>_staging".
		String schemaName = BootstrapUtils.getTenantId() + "_staging";
		String tableName = "import_" + importOperation.getId() + "_backup";
		deleteExistingTable(schemaName, tableName);

	}

	/**
	 * Does the same as the overload above, but takes the schema and backup table names from the
	 * specification.
	 */
	public void deleteExistingBackupTables(ImportDynamicTableSpecification importStagingTable) {
		_importLoggingHelper.debug(importStagingTable.getImportOperation(), "Deleting backup table {0}", importStagingTable.getBackupTableName());
		deleteExistingTable(importStagingTable.getSchemaName(), importStagingTable.getBackupTableName());

	}

	public void deleteExistingTable(String schemaName, String tableName) {
		// The existence check turns an absent table into a debug message instead of a failed DROP.
		if (!doesTableExist(tableName)) {
			_importLoggingHelper.debug("There is no table with name={0}. No need to delete.", tableName);
			return;
		}
		String sql = null;
		Statement statement = null;
		try (Connection connection = _adminDataSource.getConnection()) {
			statement = connection.createStatement();
			sql = "DROP TABLE " + schemaName + "." + tableName;
			statement.execute(sql);
		} catch (SQLException e) {
			_importLoggingHelper.error(e, "error deleting table {0}", schemaName + "." + tableName);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, "Could not close database statement. Reason: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Returns true when the metadata reports at least one TABLE-type entry with this name. Any
	 * Throwable, not only SQLException, becomes an ImportingServiceException with
	 * UNEXPECTED_ERROR.
	 */
	public boolean doesTableExist(String tableToCheck) {
		Connection databaseConnection = null;
		try {
			databaseConnection = _adminDataSource.getConnection();
			DatabaseMetaData meta = databaseConnection.getMetaData();
			// A null catalog and a null schema pattern mean the lookup is not limited to one
			// schema, so a same-named table in any schema counts as present.
			try (ResultSet resultSet = meta.getTables(null, null, tableToCheck, new String[]{"TABLE"})) {
				return resultSet.next();
			}
		} catch (Throwable t) {
			throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR, new Object[]{"Cannot define if the imports backup table exists or not."});
		} finally {
			if (databaseConnection != null) {
				try {
					databaseConnection.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, "Could not close database connection. Reason: " + ex.getMessage());
				}
			}
		}
	}

	public void updateFailedRowsFromStagingAreaTable(List<Long> rowIdsWithExecutionProblems, ImportDynamicTableSpecification importStagingTable) {
		// A null or empty list returns before any connection is opened.
		if (CollectionUtils.isEmpty(rowIdsWithExecutionProblems)) {
			return;
		}
		_importLoggingHelper.debug(importStagingTable.getImportOperation(), "Changing the status to invalid to the follow rows={0} in the staging table {1}", StringUtils.join(
				rowIdsWithExecutionProblems, ","), importStagingTable.getCompleteBackupTableNameIncludingSchema());
		String sql = null;
		Statement statement = null;
		try (Connection connection = _adminDataSource.getConnection()) {
			// The index moves by the batch size; for 120 ids it takes the values 0, 50 and 100.
			for (int index = 0; index < rowIdsWithExecutionProblems.size(); index += BATCH_SIZE_FOR_UPDATING_FAILED_ROWS) {
				List<Long> subSetToUpdate = getSubSetOfRowIdsToUpdate(rowIdsWithExecutionProblems, index);

				statement = connection.createStatement();
				// The ids of the slice are joined with commas into the IN list and matched against
				// staging_row_id in the backup table.
				sql = "UPDATE " + importStagingTable.getCompleteBackupTableNameIncludingSchema() + " SET row_status= 'INVALID' WHERE staging_row_id IN (" + StringUtils.join(subSetToUpdate, ",") + ")";
				statement.execute(sql);
			}
		} catch (SQLException e) {
			// An exception in one batch ends the loop, so the batches after it are not executed.
			_importLoggingHelper.error(e, importStagingTable.getImportOperation(), "Error updating failed rows in the import staging table {0}", importStagingTable.getCompleteBackupTableNameIncludingSchema());
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, importStagingTable.getImportOperation(), "Could not close database statement. Reason: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the slice from index up to min(index + 50, size), or an empty list when index is at
	 * or past the end; for size 120 and index 100 it returns the elements 100 to 119.
	 */
	private List<Long> getSubSetOfRowIdsToUpdate(List<Long> rowIdsWithExecutionProblems, int index) {
		if (index >= rowIdsWithExecutionProblems.size()) {
			return Collections.EMPTY_LIST;
		}
		// Because the test is >=, a slice that ends exactly at the list size also takes this
		// branch.
		if (index + BATCH_SIZE_FOR_UPDATING_FAILED_ROWS >= rowIdsWithExecutionProblems.size()) {
			return rowIdsWithExecutionProblems.subList(index, rowIdsWithExecutionProblems.size());
		}
		// subList returns a view of the caller's list, not a copy.
		return rowIdsWithExecutionProblems.subList(index, index + BATCH_SIZE_FOR_UPDATING_FAILED_ROWS);
	}

	/**
	 * Counts the rows in the backup table and subtracts one when the operation records that a CSV
	 * header is present; for example, a count of 101 is returned as 100.
	 */
	public int getTotalNumberOfRowsFromBackupTable(ImportDynamicTableSpecification importStagingTable) {
		Statement statement = null;
		ResultSet resultSet = null;
		try (Connection connection = _adminDataSource.getConnection()) {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT COUNT(*) FROM ");
			sqlBuilder.append(importStagingTable.getCompleteBackupTableNameIncludingSchema());
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlBuilder.toString());
			if (resultSet.next()) {
				int rowsFromBackupTable = resultSet.getInt(1);
				// BooleanUtils.isTrue treats a null flag as false, so no row is subtracted.
				if (BooleanUtils.isTrue(importStagingTable.getImportOperation().getIsCsvHeaderPresent())) {
					rowsFromBackupTable--;
				}
				return rowsFromBackupTable;

			}
		} catch (SQLException e) {
			_importLoggingHelper.error(e, importStagingTable.getImportOperation(), "error getting total number of rows from backup table for imports.");
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, importStagingTable.getImportOperation(), "Could not close database statement. Reason: " + ex.getMessage());
				}
			}
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, importStagingTable.getImportOperation(), "Could not close result set. Reason: " + ex.getMessage());
				}
			}
		}
		// Reached after a logged SQLException or an empty result, so a failure returns the same 0
		// as an empty table.
		return 0;
	}

	/**
	 * Counts staging user names that have no matching login among active app_user rows. The column
	 * is found by taking the mapping whose source field is "User Name" and looking up its target
	 * field name among the staging columns.
	 */
	public int getNewLoginsInStagingAreaTable(ImportDynamicTableSpecification importStagingTable, ExternalMappingDefinitionVersion externalMappingDefinitionVersion) {
		Statement statement = null;
		ResultSet resultSet = null;
		try (Connection connection = _adminDataSource.getConnection()) {
			// Takes the first matching mapping. If there is none, next() throws
			// NoSuchElementException, which is not a SQLException and so is not caught here.
			ExternalMappingFieldDefinitionVersion userIdMapping = externalMappingDefinitionVersion.findMappingFieldBySourceFieldName("User Name").iterator().next();
			ImportDynamicColumnSpecification userIdColumn = importStagingTable.getColumnSpecificationByOriginalFieldName(userIdMapping.getTargetFieldName());

			StringBuilder sqlBuilder = new StringBuilder();
			// The EXCEPT query is wrapped in a derived table aliased a so COUNT can apply to it.
			// EXCEPT returns distinct values, so a name repeated in the staging table is counted
			// once.
			sqlBuilder.append("SELECT COUNT(*) FROM (");
			sqlBuilder.append("SELECT ");
			sqlBuilder.append(userIdColumn.getName());
			sqlBuilder.append(" FROM ");
			sqlBuilder.append(importStagingTable.getCompleteTableName());
			sqlBuilder.append(" EXCEPT ");
			sqlBuilder.append("SELECT user_login FROM ");
			sqlBuilder.append(_dataAccessService.getDefaultSchemaName());
			// Only rows with a null delete_date count as existing users, so the login of a deleted
			// user is counted as new.
			sqlBuilder.append(".app_user WHERE delete_date IS NULL) a");
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlBuilder.toString());
			if (resultSet.next()) {
				return resultSet.getInt(1);
			}
		} catch (SQLException e) {
			_importLoggingHelper.error(e, importStagingTable.getImportOperation(), "error executing diff between the staging table and the current users.");
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, importStagingTable.getImportOperation(), "Could not close database statement. Reason: " + ex.getMessage());
				}
			}
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException ex) {
					_importLoggingHelper.warn(ex, importStagingTable.getImportOperation(), "Could not close result set. Reason: " + ex.getMessage());
				}
			}
		}
		// Returned after a logged SQLException or when the query gives no row.
		return 0;
	}
}
