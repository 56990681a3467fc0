/*
 * Holds per-database settings and runs criteria queries as raw SQL over the JDBC connection of a
 * Hibernate session. A concrete subclass supplies the vendor type, and buildQueryString uses it to
 * have the criteria render its own SQL. executeCriteriaQuery runs that SQL inside session.doWork
 * and copies every row into a DynamicResultObject. Dates come back as UTC timestamps and Postgres
 * objects come back as strings. The remaining members are plain settings for schema, indexing,
 * full-text search and IN-list size.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.postgresql.util.PGobject;
import org.springframework.stereotype.Component;

@Component
public abstract class DatabaseProvider {

	private static final Log LOG = LogFactory.getLog();

	private String _schemaName;
	private int _multipleIndexesColumnThreshold;
	private int _maximumColumnsPerIndex;
	private boolean _fullTextEnabled;
	/**
	 * Kept as the enum constant's name rather than the enum itself; the getter converts it back
	 * with valueOf.
	 */
	private String _functionBasedIndexSupportType;
	private int _maxParametersForInExpression;
	
	/**
	 * The database vendor type determines the SQL dialect that criteria queries are converted to.
	 */
	public abstract DatabaseVendorType getDatabaseVendorType();

	public int getMaxParametersForInExpression() {
		return _maxParametersForInExpression;
	}

	public void setMaxParametersForInExpression(int maxParametersForInExpression) {
		_maxParametersForInExpression = maxParametersForInExpression;
	}

	public String getSchemaName() {
		return _schemaName;
	}

	public void setSchemaName(String schemaName) {
		_schemaName = schemaName;
	}

	public int getMultipleIndexesColumnThreshold() {
		return _multipleIndexesColumnThreshold;
	}

	public void setMultipleIndexesColumnThreshold(int newThreshold) {
		_multipleIndexesColumnThreshold = newThreshold;
	}

	public void setMaximumColumnsPerIndex(int newMaximum) {
		_maximumColumnsPerIndex = newMaximum;
	}

	public int getMaximumColumnsPerIndex() {
		return _maximumColumnsPerIndex;
	}

	public void setFullTextEnabled(boolean newFullTextEnabled) {
		_fullTextEnabled = newFullTextEnabled;
	}

	public boolean getFullTextEnabled() {
		return _fullTextEnabled;
	}

	/**
	 * Returns null until a non-null type has been set.
	 */
	public FunctionBasedIndexSupportType getFunctionBasedIndexSupportType() {
		if (_functionBasedIndexSupportType == null) {
			return null;
		}
		return FunctionBasedIndexSupportType.valueOf(_functionBasedIndexSupportType);
	}

	/**
	 * A null argument leaves the stored value unchanged, so this setter cannot clear it.
	 */
	public void setFunctionBasedIndexSupportType(FunctionBasedIndexSupportType functionBasedIndexSupportType) {
		if (functionBasedIndexSupportType != null) {
			_functionBasedIndexSupportType = functionBasedIndexSupportType.name();
		}
	}

	/**
	 * Column titles are not set here, so the result's getColumnTitles returns an empty array. A
	 * blank query string runs nothing and leaves the result's default empty row list in place.
	 */
	DynamicResultObject executeCriteriaQuery(DataAccessCriteria query, Session session) {
		final DynamicResultObject result = new DynamicResultObject();
		session.doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				String queryString = buildQueryString(query);
				LOG.debug("Query:\n" + queryString);
				// Any Date value read below is re-read through getTimestamp with this UTC
				// calendar.
				Calendar cal = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());
				ResultSet resultSet = null;
				Statement stmt = null;
				if (StringUtils.isNotBlank(queryString)) {
					result.setRowsData(new ArrayList<Object[]>());
					// A failure while creating the statement happens outside the try, so the
					// wrapping catch below does not handle it.
					stmt = connection.createStatement();
					try {
						resultSet = stmt.executeQuery(queryString);
						ResultSetMetaData rsmd = resultSet.getMetaData();
						int numColumns = rsmd.getColumnCount();
						while (resultSet.next()) {
							// Each row array is sized to the column count and is added before it
							// is filled. JDBC columns are 1-based, hence i + 1.
							Object[] rowData = new Object[numColumns];
							result.getRowsData().add(rowData);
							for (int i = 0; i < numColumns; ++i) {
								rowData[i] = resultSet.getObject(i + 1);
								// Dates are re-read as timestamps interpreted in UTC.
								if (rowData[i] instanceof Date) {
									// Because java.sql.Date and Timestamp extend java.util.Date,
									// any date-like column ends up as a Timestamp.
									rowData[i] = resultSet.getTimestamp(i + 1, cal);
								}
								// Postgres-specific objects are returned as their string representation.
								if (rowData[i] instanceof PGobject) {
									rowData[i] = resultSet.getString(i + 1);
								}
							}
						}
					} catch (SQLException ex) {
						LOG.error("Could not execute query: " + queryString);
						// Rows read before the failure stay in the result, but the wrapped
						// exception propagates out of doWork.
						throw new DataAccessServiceException(DataAccessServiceErrorCode.SQL_EXCEPTION_DURING_DB_STATEMENT_EXECUTION, new Object[] { "Criteria Query" }, ex);
					} finally {
						// The result set and the statement are closed in separate try blocks, so a
						// failure closing one still lets the other close. Close failures are only
						// logged.
						try {
							if (resultSet != null) {
								resultSet.close();
							}
						} catch (SQLException ex) {
							resultSet = null;
							LOG.error("Could not close database result set. Reason: " + ex.getMessage());
						}
						try {
							if (stmt != null) {
								stmt.close();
							}
						} catch (SQLException ex) {
							stmt = null;
							LOG.error("Could not close database statement. Reason: " + ex.getMessage());
						}						
					}
				}
			}
		});
		return result;
	}	
		
	/**
	 * Public, so the SQL can be produced without running it.
	 */
	public String buildQueryString(DataAccessCriteria query) {
		return query.toSql(getDatabaseVendorType());
	}
}
