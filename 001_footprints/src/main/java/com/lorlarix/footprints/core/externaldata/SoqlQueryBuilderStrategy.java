/*
 * Writes SOQL text for the Salesforce connector, always against the Contact object.
 * buildFindAllQuery selects the mapped source fields, and buildQuery adds a WHERE clause from the
 * search conditions. buildCountAllQuery uses COUNT() with that same clause. The clause comes from
 * an anonymous ExternalQueryConditionWriter that gives the SOQL forms of comparisons, AND/OR
 * groups and NOT, with each value written as a quoted literal.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Builds SOQL for the Salesforce contacts (the address book's source). The REST query API takes
 * no bound parameters: string values are written as SOQL string literals, escaped as SOQL says.
 */
@Component("soqlQueryBuilderStrategy")
public class SoqlQueryBuilderStrategy implements QueryBuilderStrategy {

	/**
	 * Public so the connector's describe call uses the same object as the queries.
	 */
	public static final String CONTACT_OBJECT = "Contact";

	@Override
	public String buildQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		return buildFindAllQuery(dataSourceDefinitionVersion) + buildWhereClause(dataSourceDefinitionVersion, advancedSearchQuery);
	}

	@Override
	public String buildFindAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		List<String> fields = ExternalQueryConditionWriter.findSourceNames(dataSourceDefinitionVersion.findExternalMappingDefinitionVersion());
		// SOQL needs at least one field, so with no mapped fields the query becomes SELECT Id FROM
		// Contact.
		if (fields.isEmpty()) {
			fields = new ArrayList<String>();
			fields.add("Id");
		}
		return "SELECT " + StringUtils.join(fields, ", ") + " FROM " + CONTACT_OBJECT;
	}

	@Override
	public String buildCountAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		return "SELECT COUNT() FROM " + CONTACT_OBJECT + buildWhereClause(dataSourceDefinitionVersion, advancedSearchQuery);
	}

	private String buildWhereClause(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		String condition = new ExternalQueryConditionWriter() {
			@Override
			protected String comparison(String name, ConstraintType constraintType, String value) {
				switch (constraintType) {
				case EQUALS:
					return name + " = " + literal(value);
				case NOT_EQUALS:
					return name + " != " + literal(value);
				case GREATER_THAN:
					return name + " > " + literal(value);
				case GREATER_EQUALS_THAN:
					return name + " >= " + literal(value);
				case LESS_THAN:
					return name + " < " + literal(value);
				case LESS_EQUALS_THAN:
					return name + " <= " + literal(value);
				case CONTAINS:
				case KEYWORD:
				case BEGINS_WITH:
				case ENDS_WITH:
				case WILDCARD:
					// likePattern turns the value into a pattern for the constraint type, and
					// likeLiteral quotes it without escaping its backslashes a second time.
					return name + " LIKE " + likeLiteral(likePattern(constraintType, value));
				case NOT_CONTAINS:
					// The whole LIKE test is wrapped in parentheses with NOT in front, so the
					// negation covers just this comparison when it is joined with others.
					return "(NOT " + name + " LIKE " + likeLiteral(likePattern(ConstraintType.CONTAINS, value)) + ")";
				case IN:
					List<String> literals = new ArrayList<String>();
					// A null value counts as empty, and split drops empty pieces: "a, b" gives
					// Name IN ('a', 'b'), while a value with no pieces at all is rejected.
					for (String element : StringUtils.split(StringUtils.defaultString(value), ',')) {
						literals.add(literal(element.trim()));
					}
					if (literals.isEmpty()) {
						throw unsupported();
					}
					return name + " IN (" + StringUtils.join(literals, ", ") + ")";
				case IS_EMPTY:
					// SOQL compares with null through = and !=, so empty means the field has no
					// value.
					return name + " = null";
				case NOT_EMPTY:
					return name + " != null";
				default:
					throw unsupported();
				}
			}

			@Override
			protected String join(List<String> parts, boolean isAnd) {
				// Each group is put in parentheses so AND and OR parts keep their grouping when
				// nested.
				return "(" + StringUtils.join(parts, isAnd ? " AND " : " OR ") + ")";
			}

			@Override
			protected String not(String part) {
				return "(NOT " + part + ")";
			}
		}.write(dataSourceDefinitionVersion, advancedSearchQuery);
		// When the writer gives null there are no conditions, and the query gets no WHERE clause.
		return condition == null ? "" : " WHERE " + condition;
	}

	/**
	 * A SOQL string literal. The like-patterns arrive with \ % _ already escaped, so only the
	 * quote is escaped here for them; other values get the backslash escaped too.
	 */
	private static String literal(String value) {
		if (value == null) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS);
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again: a's\b becomes 'a\'s\\b'.
		return likeLiteral(value.replace("\\", "\\\\"));
	}

	private static String likeLiteral(String pattern) {
		return "'" + pattern.replace("'", "\\'") + "'";
	}
}
