/*
 * Answers queries on external data sources. It gets a connector for each definition version from
 * the factory, sets the connector's order and paging state, and hands it the query text that
 * QueryBuilderContext writes. executeQuery sets both order and paging before running, while
 * findAll sets only paging. Counting binds parameters when the connector is the JDBC one. Tables,
 * connection tests and column types cast the connector to JDBC. The SELECT helpers join quoted
 * column names onto the table or view name.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.ExternalObject;
import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.OrderField;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Queries external databases, LDAP directories and Salesforce through a connector of the source's
 * kind, with the query that the QueryBuilderContext writes for it.
 */
@Service("externalDataService")
public class DefaultExternalDataService implements ExternalDataService {

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private ExternalDataSourceConnectorFactory _externalDataSourceConnectorFactory;

	@Autowired
	private QueryBuilderContext _queryBuilderContext;

	@Override
	public List<ExternalObject> executeQuery(ExternalDataSourceDefinitionVersion definitionVersion, SearchQuery searchQuery, List<OrderField> orderFields,
			boolean doPaging) {
		ExternalDataSourceConnector connector = _externalDataSourceConnectorFactory.getConnector(definitionVersion);
		List<OrderField> order = orderFields;
		// Explicit order fields take priority. Only when none are given and a search query exists
		// is the order taken from the query through LdapSortUtils, whatever the source kind.
		if (order == null && searchQuery != null) {
			order = LdapSortUtils.getOrderFieldsForSorting(searchQuery);
		}
		// Order and paging are connector state, so they must be set before executeQuery runs on
		// that connector.
		connector.setOrder(order);
		connector.setDoPaging(doPaging);
		// The query text comes from the context, while the search query itself also goes to the
		// connector, which reads its page bounds from it.
		String query = _queryBuilderContext.buildQuery(definitionVersion, searchQuery);
		// The mapping goes along with the query. For example, the base connector's findOrderColumn
		// uses it to turn order fields into source column names.
		return connector.executeQuery(definitionVersion.findExternalMappingDefinitionVersion(), query, searchQuery);
	}

	@Override
	public List<String> getSchema(ExternalDataSourceDefinitionVersion definitionVersion) {
		return _externalDataSourceConnectorFactory.getConnector(definitionVersion).getSchema();
	}

	@Override
	public List<ExternalObject> findAll(ExternalDataSourceDefinitionVersion definitionVersion, int startIndex, int maxRows) {
		ExternalDataSourceConnector connector = _externalDataSourceConnectorFactory.getConnector(definitionVersion);
		// Builds a query object that carries only page bounds. For example, startIndex 20 and
		// maxRows 10 give a first row of 20 and at most 10 rows.
		SearchQuery page = SearchQuery.build();
		page.setStartFrom(Long.valueOf(startIndex));
		page.setLimit(Long.valueOf(maxRows));
		// For connectors built on BaseExternalDataSourceConnector, paging off would make
		// getFirstRow return 0 and getMaxRows return Long.MAX_VALUE, ignoring the page set above.
		connector.setDoPaging(true);
		return connector.executeQuery(definitionVersion.findExternalMappingDefinitionVersion(), _queryBuilderContext.getFindAllQuery(definitionVersion), page);
	}

	@Override
	public List<String> getTablesAndViews(ExternalDBConnectionDefinitionVersion definitionVersion) {
		// Works only when the factory returns the JDBC connector for this definition version; any
		// other connector fails the cast with ClassCastException.
		return getJdbcConnector(definitionVersion).getTablesAndViews();
	}

	@Override
	public int countAllWithException(ExternalDataSourceDefinitionVersion definitionVersion, SearchQuery searchQuery) {
		ExternalDataSourceConnector connector = _externalDataSourceConnectorFactory.getConnector(definitionVersion);
		// Only the JDBC connector takes bound parameters, collected from the search query before
		// the count query is built. The cast of the definition version assumes that a JDBC
		// connector comes from a database definition version.
		if (connector instanceof JdbcExternalDataSourceConnector) {
			((JdbcExternalDataSourceConnector) connector).setQueryParameters(
					SqlQueryBuilderStrategy.collectParameters((ExternalDBConnectionDefinitionVersion) definitionVersion, searchQuery));
		}
		String query = _queryBuilderContext.buildCountAllQuery(definitionVersion, searchQuery);
		return connector.countAll(definitionVersion.findExternalMappingDefinitionVersion(), query);
	}

	@Override
	public int countAllWithoutException(ExternalDataSourceDefinitionVersion definitionVersion, SearchQuery searchQuery) {
		try {
			// Any RuntimeException from building or running the count is logged and turned into 0.
			// A 0 from here can therefore mean an empty source or a failed count.
			return countAllWithException(definitionVersion, searchQuery);
		} catch (RuntimeException e) {
			LOG.error(e, "Could not count the items of the external data source.");
			return 0;
		}
	}

	/**
	 * There is no JDBC-ODBC bridge on this Java.
	 */
	@Override
	public List<String> getOdbcSources(ExternalDBConnectionDefinitionVersion definitionVersion) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> testConnection(ExternalDBConnectionDefinitionVersion definitionVersion) {
		return getJdbcConnector(definitionVersion).testConnection();
	}

	@Override
	public String generateSqlSelectAndFromClause(ExternalDBConnectionDefinitionVersion definitionVersion) {
		// The table or view name goes in as stored, without the quoting the overloads apply to
		// column names.
		return "SELECT * FROM " + definitionVersion.getTableOrView();
	}

	/**
	 * Selects the mapped columns (under their mapped source names as aliases when asked) and the
	 * given columns; all columns when there are neither.
	 */
	@Override
	public String generateSqlSelectAndFromClause(ExternalDBConnectionDefinitionVersion definitionVersion, boolean useAliases, String... columnNames) {
		List<String> columns = new ArrayList<String>();
		ExternalMappingDefinitionVersion mapping = definitionVersion.findExternalMappingDefinitionVersion();
		// Each name from the mapping is quoted with the quoting that SqlQueryBuilderStrategy
		// chooses for this definition version.
		for (String name : ExternalQueryConditionWriter.findSourceNames(mapping)) {
			String column = SqlQueryBuilderStrategy.quote(definitionVersion, name);
			if (useAliases) {
				// Looks the name up as a mapping target field and uses the first match's source
				// field name as the alias. If nothing matches, next() throws. Example: name
				// cust_id whose mapping field has source name customerId gives the quoted cust_id
				// AS the quoted customerId.
				String alias = mapping.findMappingFieldByTargetFieldName(name).iterator().next().getSourceFieldName();
				column = column + " AS " + SqlQueryBuilderStrategy.quote(definitionVersion, alias);
			}
			columns.add(column);
		}
		// Extra columns come after the mapped ones, quoted but never aliased. A null varargs array
		// is skipped.
		if (columnNames != null) {
			for (String name : columnNames) {
				columns.add(SqlQueryBuilderStrategy.quote(definitionVersion, name));
			}
		}
		// With no mapped names and no extra columns, it falls back to SELECT * from the table or
		// view.
		if (columns.isEmpty()) {
			return generateSqlSelectAndFromClause(definitionVersion);
		}
		return "SELECT " + StringUtils.join(columns, ", ") + " FROM " + definitionVersion.getTableOrView();
	}

	@Override
	public String generateSqlSelectAndFromClause(ExternalDBConnectionDefinitionVersion definitionVersion, List<String> columnNames) {
		// A null or empty list falls back to SELECT * from the table or view. Otherwise each name
		// is quoted and joined with a comma and a space.
		if (CollectionUtils.isEmpty(columnNames)) {
			return generateSqlSelectAndFromClause(definitionVersion);
		}
		List<String> columns = new ArrayList<String>();
		for (String name : columnNames) {
			columns.add(SqlQueryBuilderStrategy.quote(definitionVersion, name));
		}
		return "SELECT " + StringUtils.join(columns, ", ") + " FROM " + definitionVersion.getTableOrView();
	}

	/**
	 * A database column's type by its JDBC type; directory and Salesforce fields are strings.
	 */
	@Override
	public LogicalDataType getDataTypeOfField(String fieldName, ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		// Directory and Salesforce sources are typed as strings without contacting the source.
		// Only database sources ask the JDBC connector.
		if (!(dataSourceDefinitionVersion instanceof ExternalDBConnectionDefinitionVersion)) {
			return LogicalDataType.STRING;
		}
		Integer type = getJdbcConnector((ExternalDBConnectionDefinitionVersion) dataSourceDefinitionVersion).getColumnType(fieldName);
		// A null column type means the connector could not type the field. This fails with
		// INVALID_QUERY_PARAMETERS, which carries the field name.
		if (type == null) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS, new Object[] {fieldName});
		}
		// Groups JDBC types by their type code alone. For example, a NUMERIC column becomes
		// REAL_NUMBER even when it has no fraction digits, and TINYINT becomes INTEGER.
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return LogicalDataType.INTEGER;
		case Types.BIGINT:
			return LogicalDataType.LONG;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return LogicalDataType.REAL_NUMBER;
		case Types.BIT:
		case Types.BOOLEAN:
			return LogicalDataType.BOOLEAN;
		case Types.DATE:
			return LogicalDataType.DATE;
		case Types.TIME:
		// Time zone variants map to the same logical type as their plain forms, so the zone does
		// not show in the result.
		case Types.TIME_WITH_TIMEZONE:
			return LogicalDataType.TIME;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return LogicalDataType.TIMESTAMP;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return LogicalDataType.BINARY;
		case Types.CLOB:
		case Types.NCLOB:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
			return LogicalDataType.TEXT;
		// Every type not listed above, including CHAR, VARCHAR and NVARCHAR, becomes STRING.
		default:
			return LogicalDataType.STRING;
		}
	}

	/**
	 * The shared cast used by the database-only operations. The factory must return the JDBC
	 * connector for a database definition version, or the cast throws ClassCastException.
	 */
	private JdbcExternalDataSourceConnector getJdbcConnector(ExternalDBConnectionDefinitionVersion definitionVersion) {
		return (JdbcExternalDataSourceConnector) _externalDataSourceConnectorFactory.getConnector(definitionVersion);
	}
}
