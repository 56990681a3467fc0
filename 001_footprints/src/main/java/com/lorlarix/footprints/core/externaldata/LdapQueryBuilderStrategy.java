/*
 * Turns a search query into an RFC 4515 filter string for the LDAP connector. An anonymous
 * ExternalQueryConditionWriter supplies the LDAP forms of comparisons, AND/OR groups and negation,
 * and its write method assembles them. When the writer gives no filter, the match-all filter is
 * used. The count query is the same filter, because the connector counts entries itself.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.SearchQuery;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Builds LDAP search filters (RFC 4515). Values are escaped as the RFC says.
 */
@Component("ldapQueryBuilderStrategy")
public class LdapQueryBuilderStrategy implements QueryBuilderStrategy {

	/**
	 * A presence test on objectClass, which every entry has, so this matches all entries.
	 */
	private static final String FIND_ALL_FILTER = "(objectClass=*)";

	@Override
	public String buildQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		String filter = new ExternalQueryConditionWriter() {
			@Override
			protected String comparison(String name, ConstraintType constraintType, String value) {
				switch (constraintType) {
				case EQUALS:
					return "(" + name + "=" + escape(value) + ")";
				case NOT_EQUALS:
					return "(!(" + name + "=" + escape(value) + "))";
				case GREATER_EQUALS_THAN:
					return "(" + name + ">=" + escape(value) + ")";
				case LESS_EQUALS_THAN:
					return "(" + name + "<=" + escape(value) + ")";
				// LDAP filters have no strict greater or less, so the strict forms pair the
				// inclusive test with a negated equality: age with 5 gives (&(age>=5)(!(age=5))).
				case GREATER_THAN:
					return "(&(" + name + ">=" + escape(value) + ")(!(" + name + "=" + escape(value) + ")))";
				case LESS_THAN:
					return "(&(" + name + "<=" + escape(value) + ")(!(" + name + "=" + escape(value) + ")))";
				case CONTAINS:
				case KEYWORD:
					return "(" + name + "=*" + escape(value) + "*)";
				case NOT_CONTAINS:
					return "(!(" + name + "=*" + escape(value) + "*))";
				case BEGINS_WITH:
					return "(" + name + "=" + escape(value) + "*)";
				case ENDS_WITH:
					return "(" + name + "=*" + escape(value) + ")";
				case WILDCARD:
					// The value is escaped first and its escaped asterisks are then turned back
					// into wildcards, so the user's * matches anything while parentheses and
					// backslashes stay literal.
					return "(" + name + "=" + escape(value).replace("\\2a", "*") + ")";
				case IN:
					StringBuilder in = new StringBuilder("(|");
					// StringUtils.split skips empty pieces and each piece is trimmed, so "a,,b "
					// for cn gives (|(cn=a)(cn=b)).
					for (String element : StringUtils.split(value, ',')) {
						in.append("(").append(name).append("=").append(escape(element.trim())).append(")");
					}
					return in.append(")").toString();
				case IS_EMPTY:
					return "(!(" + name + "=*))";
				case NOT_EMPTY:
					return "(" + name + "=*)";
				default:
					throw unsupported();
				}
			}

			@Override
			protected String join(List<String> parts, boolean isAnd) {
				// Prefix notation: the operator comes first and the parts follow with no
				// separator, as in (&(a=1)(b=2)).
				return "(" + (isAnd ? "&" : "|") + StringUtils.join(parts, "") + ")";
			}

			@Override
			protected String not(String part) {
				return "(!" + part + ")";
			}
		}.write(dataSourceDefinitionVersion, advancedSearchQuery);
		return filter == null ? FIND_ALL_FILTER : filter;
	}

	@Override
	public String buildFindAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion) {
		return FIND_ALL_FILTER;
	}

	/**
	 * LDAP has no count request: the count is the size of the search's answer.
	 */
	@Override
	public String buildCountAllQuery(ExternalDataSourceDefinitionVersion dataSourceDefinitionVersion, SearchQuery advancedSearchQuery) {
		return buildQuery(dataSourceDefinitionVersion, advancedSearchQuery);
	}

	/**
	 * A null value is rejected with INVALID_QUERY_PARAMETERS rather than written into the filter.
	 */
	private static String escape(String value) {
		if (value == null) {
			throw new ExternalDataServiceException(ExternalDataServiceErrorCode.INVALID_QUERY_PARAMETERS);
		}
		StringBuilder escaped = new StringBuilder();
		// Each of the five characters that are special in a filter value becomes a backslash and
		// two hex digits, so a*(b) becomes a\2a\28b\29; other characters pass unchanged.
		for (char character : value.toCharArray()) {
			switch (character) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(character);
			}
		}
		return escaped.toString();
	}
}
