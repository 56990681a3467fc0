/*
 * Writes SQL with ? placeholders for an external table or view. buildQuery and buildCountAllQuery
 * share buildWhereClause with collectParameters: the query methods pass a throwaway list and keep
 * only the text. collectParameters runs the same walk and keeps only the values, so text and
 * values line up when both get the same definition and search query. The clause comes from an
 * anonymous ExternalQueryConditionWriter whose comparisons quote each column and add each value to
 * the list.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDBConnectionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.externaldata.ExternalDatabase;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Builds SQL for an external database table or view. Values of the conditions are written as
 * '?' parameters; collectParameters gives them in the same order.
 */
@Component("sqlQueryBuilderStrategy")
public class SqlQueryBuilderStrategy implements QueryBuilderStrategy {

	@Override
	public String buildQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		// The definition must be an ExternalDBConnectionDefinitionVersion; any other kind fails
		// the cast.
		ExternalDBConnectionDefinitionVersion definitionVersion = (ExternalDBConnectionDefinitionVersion) dataSourceDefinitionVersion;
		return buildFindAllQuery(definitionVersion) + buildWhereClause(definitionVersion, advancedSearchQuery, new ArrayList<Object>());
	}

	@Override
	public String buildFindAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		ExternalDBConnectionDefinitionVersion definitionVersion = (ExternalDBConnectionDefinitionVersion) dataSourceDefinitionVersion;
		List<String> columns = new ArrayList<String>();
		for (String name : ExternalQueryConditionWriter.findSourceNames(definitionVersion.findExternalMappingDefinitionVersion())) {
			columns.add(quote(definitionVersion, name));
		}
		// With no mapped fields every column is selected; the table or view name is written as
		// stored, unquoted, while the column names are quoted.
		return "SELECT " + (columns.isEmpty() ? "*" : StringUtils.join(columns, ", ")) + " FROM " + definitionVersion.getTableOrView();
	}

	@Override
	public String buildCountAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		ExternalDBConnectionDefinitionVersion definitionVersion = (ExternalDBConnectionDefinitionVersion) dataSourceDefinitionVersion;
		// The count shares the WHERE clause, and so the same parameters, with buildQuery.
		return "SELECT COUNT(*) FROM " + definitionVersion.getTableOrView()
				+ buildWhereClause(definitionVersion, advancedSearchQuery, new ArrayList<Object>());
	}

	/**
	 * The parameter values of the query that buildQuery and buildCountAllQuery write.
	 */
	public static List<Object> collectParameters(ExternalDBConnectionDefinitionVersion definitionVersion, SearchQuery advancedSearchQuery) {
		List<Object> parameters = new ArrayList<Object>();
		// Only the filled parameter list is kept; the returned clause text is dropped.
		buildWhereClause(definitionVersion, advancedSearchQuery, parameters);
		return parameters;
	}

	private static String buildWhereClause(final ExternalDBConnectionDefinitionVersion definitionVersion, SearchQuery advancedSearchQuery,
			final List<Object> parameters) {
		String condition = new ExternalQueryConditionWriter() {
			@Override
			protected String comparison(String name, ConstraintType constraintType, String value) {
				// Every column named in a condition is quoted with the engine's quote character.
				String column = quote(definitionVersion, name);
				switch (constraintType) {
				case EQUALS:
					return parameter(column + " = ?", value);
				case NOT_EQUALS:
					return parameter(column + " <> ?", value);
				case GREATER_THAN:
					return parameter(column + " > ?", value);
				case GREATER_EQUALS_THAN:
					return parameter(column + " >= ?", value);
				case LESS_THAN:
					return parameter(column + " < ?", value);
				case LESS_EQUALS_THAN:
					return parameter(column + " <= ?", value);
				case CONTAINS:
				case KEYWORD:
				case BEGINS_WITH:
				case ENDS_WITH:
				case WILDCARD:
					// Column and pattern are both lowered, so the match ignores case on every
					// engine.
					return parameter("LOWER(" + column + ") LIKE ?", likePattern(constraintType, value).toLowerCase());
				case NOT_CONTAINS:
					// Uses the CONTAINS pattern under NOT, so only rows whose column does not
					// contain the value match.
					return parameter("NOT LOWER(" + column + ") LIKE ?", likePattern(ConstraintType.CONTAINS, value).toLowerCase());
				case IN:
					List<String> marks = new ArrayList<String>();
					// Each trimmed element adds one parameter and one placeholder, so x, y gives
					// IN (?, ?) with x and y; empty pieces are dropped, and a value with no pieces
					// is rejected.
					for (String element : StringUtils.split(StringUtils.defaultString(value), ',')) {
						parameters.add(element.trim());
						marks.add("?");
					}
					if (marks.isEmpty()) {
						throw unsupported();
					}
					return column + " IN (" + StringUtils.join(marks, ", ") + ")";
				case IS_EMPTY:
					return column + " IS NULL";
				case NOT_EMPTY:
					return column + " IS NOT NULL";
				default:
					throw unsupported();
				}
			}

			// The value is added to the list as the SQL is returned, so parameters follow the
			// order in which the writer asks for comparisons; a null value is rejected rather than
			// bound.
			private String parameter(String sql, String value) {
				if (value == null) {
					throw unsupported();
				}
				parameters.add(value);
				return sql;
			}

			@Override
			protected String join(List<String> parts, boolean isAnd) {
				return "(" + StringUtils.join(parts, isAnd ? " AND " : " OR ") + ")";
			}

			@Override
			protected String not(String part) {
				return "NOT " + part;
			}
		}.write(definitionVersion, advancedSearchQuery);
		// When the writer gives null there are no conditions, no WHERE clause is added and the
		// parameter list stays empty.
		return condition == null ? "" : " WHERE " + condition;
	}

	/**
	 * Quotes a column name the way the engine does: backquotes for MySQL, double quotes else.
	 */
	static String quote(ExternalDBConnectionDefinitionVersion definitionVersion, String name) {
		String quote = ExternalDatabase.MYSQL == ExternalDatabase.getSqlDatabaseTypeEnum(definitionVersion.getDatabaseEngineType()) ? "`" : "\"";
		// An embedded quote character is doubled, so my"col becomes "my""col", and on MySQL a`b
		// becomes `a``b`.
		return quote + name.replace(quote, quote + quote) + quote;
	}
}
