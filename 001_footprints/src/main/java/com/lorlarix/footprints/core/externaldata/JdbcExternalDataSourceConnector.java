/*
 * Talks to an external database over JDBC for one connection definition: schema discovery, table
 * listing, connection tests, paged row queries and counts. Each operation opens its own connection
 * through openConnection and closes it with try-with-resources, so no connection outlives a call.
 * executeQuery adds ORDER BY from the connector's order fields and binds the parameters collected
 * by SqlQueryBuilderStrategy. It then skips rows before the first row, caps the fetch with
 * setMaxRows and hands label-keyed row maps to ResultMapper. countAll instead binds the list
 * stored by setQueryParameters, so that setter must run first when the count query has
 * placeholders.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.ExternalDatabase;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads a table or view of an external database over JDBC. The driver class comes from the
 * driversByDriverClassName map by the definition's engine type, the URL from the engine's
 * template in ExternalDatabase.
 */
public class JdbcExternalDataSourceConnector extends BaseExternalDataSourceConnector {

	private final ExternalDBConnectionDefinitionVersion _definitionVersion;
	private final String _driverClassName;
	/**
	 * Starts empty, so countAll works for a query without placeholders even if setQueryParameters
	 * was never called. The setter stores the given list itself.
	 */
	private List<Object> _queryParameters = new ArrayList<Object>();

	/**
	 * The driver class name may be null. That is only detected when openConnection runs.
	 */
	public JdbcExternalDataSourceConnector(ExternalDBConnectionDefinitionVersion definitionVersion, String driverClassName) {
		_definitionVersion = definitionVersion;
		_driverClassName = driverClassName;
	}

	/**
	 * The values of the '?' parameters of the next countAll.
	 */
	public void setQueryParameters(List<Object> queryParameters) {
		_queryParameters = queryParameters;
	}

	/**
	 * The engine's JDBC URL for the definition's address, port and database.
	 */
	public String buildUrl() {
		// An engine type unknown to ExternalDatabase fails as invalid connection parameters before
		// any connection attempt.
		ExternalDatabase database = ExternalDatabase.getSqlDatabaseTypeEnum(_definitionVersion.getDatabaseEngineType());
		if (database == null) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS);
		}
		// A blank or null port falls back to the engine's default port.
		String port = StringUtils.defaultIfBlank(_definitionVersion.getServerPort(), database.getDefaultPortNumber());
		// The engine's URL template is filled with host, port and database, in that order. Only
		// the first element of the split server address is the host, and a null schema becomes an
		// empty string.
		String url = String.format(database.getDatabaseUrl(), _definitionVersion.getSplittedServerAddress()[0], port,
				StringUtils.defaultString(_definitionVersion.getServerSchema()));
		if (database == ExternalDatabase.POSTGRESQL) {
			// Parameters are sent as strings; let the server type them by their column.
			url = url + "?stringtype=unspecified";
		}
		return url;
	}

	/**
	 * Opens a connection with the definition's user and password.
	 */
	public Connection openConnection() {
		// Null when the factory's driver map had no entry for the engine type.
		if (_driverClassName == null) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.DRIVER_NOT_FOUND);
		}
		try {
			// Loads and initializes the driver class so it can register with DriverManager before
			// getConnection.
			Class.forName(_driverClassName);
		} catch (ClassNotFoundException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_DRIVER_CLASS_NAME, e);
		}
		try {
			// Wrong credentials or an unreachable server surface as invalid connection parameters
			// carrying the driver's message.
			return DriverManager.getConnection(buildUrl(), _definitionVersion.getUserName(), _definitionVersion.getPassword());
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
	}

	@Override
	public List<String> getSchema() {
		// WHERE 1 = 0 returns no rows but still gives the result set's column metadata, so columns
		// are learned without fetching data.
		try (Connection connection = openConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + _definitionVersion.getTableOrView() + " WHERE 1 = 0");
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			List<String> columns = new ArrayList<String>();
			for (int index = 1; index <= metaData.getColumnCount(); index++) {
				// Column labels are used, so aliases show as written. JDBC column indexes start at
				// 1.
				columns.add(metaData.getColumnLabel(index));
			}
			return columns;
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
	}

	/**
	 * The JDBC type of a column of the table (java.sql.Types), or null when there is no such column.
	 */
	public Integer getColumnType(String columnName) {
		try (Connection connection = openConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + _definitionVersion.getTableOrView() + " WHERE 1 = 0");
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			for (int index = 1; index <= metaData.getColumnCount(); index++) {
				// Compared ignoring case, so "Email" finds a column labelled EMAIL. The first
				// match wins.
				if (metaData.getColumnLabel(index).equalsIgnoreCase(columnName)) {
					return metaData.getColumnType(index);
				}
			}
			return null;
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
	}

	/**
	 * Tables and views of the connection's database, named schema.table where the database has
	 * schemas.
	 */
	public List<String> getTablesAndViews() {
		try (Connection connection = openConnection()) {
			DatabaseMetaData metaData = connection.getMetaData();
			List<String> names = new ArrayList<String>();
			// Limited to the connection's current catalog, across all schemas and names, and only
			// to the types TABLE and VIEW.
			try (ResultSet tables = metaData.getTables(connection.getCatalog(), null, "%", new String[] {"TABLE", "VIEW"})) {
				while (tables.next()) {
					String schema = tables.getString("TABLE_SCHEM");
					String name = tables.getString("TABLE_NAME");
					// Example: schema sales and table orders give "sales.orders". An empty or null
					// schema gives just "orders".
					names.add(StringUtils.isEmpty(schema) ? name : schema + "." + name);
				}
			}
			return names;
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
	}

	/**
	 * Connects, and gives the database's name and version and the connection's warnings.
	 */
	public List<String> testConnection() {
		try (Connection connection = openConnection()) {
			List<String> messages = new ArrayList<String>();
			DatabaseMetaData metaData = connection.getMetaData();
			messages.add(metaData.getDatabaseProductName() + " " + metaData.getDatabaseProductVersion());
			// Follows the warning chain until getNextWarning returns null.
			for (java.sql.SQLWarning warning = connection.getWarnings(); warning != null; warning = warning.getNextWarning()) {
				messages.add(warning.getMessage());
			}
			return messages;
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_CONNNECTION_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
	}

	@Override
	public List<ExternalObject> executeQuery(ExternalMappingDefinitionVersion mappingDefinitionVersion, String query, SearchQuery advancedSearchQuery) {
		// Without a built query, the whole table is read and no parameters are bound. A built
		// query carries its own filter and placeholders.
		String sql = query == null ? "SELECT * FROM " + _definitionVersion.getTableOrView() : query;
		if (CollectionUtils.isNotEmpty(getOrder())) {
			List<String> orderBy = new ArrayList<String>();
			for (OrderField orderField : getOrder()) {
				// Any sort order other than the descending string sorts ascending, including null.
				String direction = OrderType.DESCENDING.getStrValue().equals(orderField.getSortOrder()) ? " DESC" : " ASC";
				// Each order field is resolved to its mapped column and quoted for the engine.
				orderBy.add(SqlQueryBuilderStrategy.quote(_definitionVersion, findOrderColumn(mappingDefinitionVersion, orderField)) + direction);
			}
			sql = sql + " ORDER BY " + StringUtils.join(orderBy, ", ");
		}
		// Parameters come from the same search query the SQL was built from, so their order must
		// match the '?' placeholders in it.
		List<Object> parameters = query == null ? new ArrayList<Object>()
				: SqlQueryBuilderStrategy.collectParameters(_definitionVersion, advancedSearchQuery);
		long firstRow = getFirstRow(advancedSearchQuery);
		long maxRows = getMaxRows(advancedSearchQuery);

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection connection = openConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			setParameters(statement, parameters);
			// The driver is asked for at most firstRow + maxRows rows, because skipped rows are
			// fetched too. Example: firstRow 20 and maxRows 10 cap the fetch at 30, and the loop
			// keeps rows 21 to 30. When the sum reaches Integer.MAX_VALUE no cap is set, which
			// also keeps the int cast from overflowing.
			if (firstRow + maxRows < Integer.MAX_VALUE) {
				statement.setMaxRows((int) (firstRow + maxRows));
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				ResultSetMetaData metaData = resultSet.getMetaData();
				long rowIndex = 0;
				while (resultSet.next()) {
					// Rows before firstRow are read and dropped, so paging works the same on every
					// engine without engine-specific limit syntax.
					if (rowIndex++ < firstRow) {
						continue;
					}
					// LinkedHashMap keeps the columns in result-set order.
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int index = 1; index <= metaData.getColumnCount(); index++) {
						row.put(metaData.getColumnLabel(index), readValue(resultSet, index, metaData.getColumnType(index)));
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
		// ResultMapper builds external objects from the rows through the mapping definition.
		return new ResultMapper().buildObjects(mappingDefinitionVersion, rows);
	}

	@Override
	public int countAll(ExternalMappingDefinitionVersion mappingDefinitionVersion, String selectString) {
		try (Connection connection = openConnection(); PreparedStatement statement = connection.prepareStatement(selectString)) {
			setParameters(statement, _queryParameters);
			try (ResultSet resultSet = statement.executeQuery()) {
				// The count is read from the first column of the first row.
				resultSet.next();
				return resultSet.getInt(1);
			}
		} catch (SQLException e) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, new Object[] {e.getMessage()}, e);
		}
	}

	private static void setParameters(PreparedStatement statement, List<Object> parameters) throws SQLException {
		for (int index = 0; index < parameters.size(); index++) {
			// PreparedStatement indexes start at 1, so list element 0 binds the first '?'.
			statement.setObject(index + 1, parameters.get(index));
		}
	}

	/**
	 * Character large objects are read as strings; other values as the driver gives them.
	 */
	private static Object readValue(ResultSet resultSet, int index, int columnType) throws SQLException {
		// CLOB and NCLOB columns are read as strings, so rows hold plain text rather than Clob
		// objects tied to the open connection.
		if (columnType == Types.CLOB || columnType == Types.NCLOB) {
			return resultSet.getString(index);
		}
		return resultSet.getObject(index);
	}
}
