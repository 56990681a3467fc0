/*
 * Escapes a string value before it is placed between single quotes in generated SQL, with rules
 * chosen by database vendor and by whether the comparison is a LIKE-style one. The public method
 * dispatches to one private routine per vendor. Each routine uses StringUtils.replaceEach, so all
 * replacements happen in a single pass and text inserted by one rule is never rescanned by
 * another. StringArgument calls it for the values it is about to wrap in quotes.
 */
package com.lorlarix.footprints.core.dataaccess.criteria;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.search.SearchServiceErrorCode;
import com.lorlarix.footprints.core.search.SearchServiceException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class SpecialSymbolsEscapeHelper {

	/**
	 * Operators whose value is matched as a pattern. Only these get the extra escaping of %,
	 * backslash or [ in the vendor routines, and the SOQL routine does not consult this list.
	 */
	private static final List<SimpleOperator> LIKE_OPERATORS = Lists.newArrayList(SimpleOperator.LIKE, SimpleOperator.NOT_LIKE, SimpleOperator.NOTCONTAIN);

	private SpecialSymbolsEscapeHelper() {
	}

	/**
	 * A null vendor raises an illegal-argument search error, while a vendor not named in the
	 * switch gets the string back unchanged. A null string passes through replaceEach, which
	 * returns null.
	 */
	public static String escapeForEqualsAndLike(final DatabaseVendorType dbType, final String string, final SimpleOperator operator) {
		if (dbType == null)
			throw new SearchServiceException(SearchServiceErrorCode.ILLEGAL_ARGUMENT, new String[]{"database vendor type"});

		switch (dbType) {
			case MYSQL:
				return escapeForEqualsAndLikeForMysql(string, operator);
			case ORACLE:
				return escapeForEqualsAndLikeForOracle(string, operator);
			case POSTGRESQL:
				return escapeForEqualsAndLikeForPostgres(string, operator);
			case SQLSERVER:
				return escapeForEqualsAndLikeForSqlServer(string, operator);
			case SOQL:
				return escapeForEqualsAndLikeForSOQL(string, operator);
		}

		return string;
	}

	private static String escapeForEqualsAndLikeForPostgres(final String string, final SimpleOperator operator) {
		// Quotes are doubled for every operator, so O'Brien becomes O''Brien. For LIKE operators a
		// % then becomes \% and a backslash becomes two, so 50% turns into 50\%.
		String replacedString = StringUtils.replaceEach(string, new String[]{"'"}, new String[]{"''"});
		if (operator != null && LIKE_OPERATORS.contains(operator))
			replacedString = StringUtils.replaceEach(replacedString, new String[]{"%", "\\"}, new String[]{"\\%", "\\\\"});
		return replacedString;
	}

	private static String escapeForEqualsAndLikeForSqlServer(final String string, final SimpleOperator operator) {
		// Quotes are doubled the same way; LIKE operators then bracket the wildcard and the
		// bracket itself, so a[b% becomes a[[]b[%]. Because replaceEach works in one pass, the [
		// it inserts for [%] is not escaped again.
		String replacedString = StringUtils.replaceEach(string, new String[]{"'"}, new String[]{"''"});
		if (operator != null && LIKE_OPERATORS.contains(operator))
			replacedString = StringUtils.replaceEach(replacedString, new String[]{"%", "["}, new String[]{"[%]", "[[]"});
		return replacedString;
	}

	private static String escapeForEqualsAndLikeForMysql(final String string, final SimpleOperator operator) {
		// MySQL escapes with backslashes instead of doubling, so ' becomes \' and " becomes \". A
		// backslash becomes two backslashes for plain comparisons but four for LIKE operators, so
		// a\b in a LIKE value is emitted as a\\\\b.
		if (operator != null && LIKE_OPERATORS.contains(operator)) {
			return StringUtils.replaceEach(string
					, new String[]{"'", "%", "\"", "\\"}
					, new String[]{"\\'", "\\%", "\\\"", "\\\\\\\\"});
		}
		else {
			return StringUtils.replaceEach(string
					, new String[]{"'", "\"", "\\"}
					, new String[]{"\\'", "\\\"", "\\\\"});
		}
	}

	private static String escapeForEqualsAndLikeForOracle(final String string, final SimpleOperator operator) {
		NopUtils.unused(operator);

		// Without a LIKE operator, a null one included, only quotes are doubled. With one, quotes
		// are still doubled while ", % and backslash each get a backslash prefix, so 10% becomes
		// 10\%.
		if (operator == null || !LIKE_OPERATORS.contains(operator))
			return StringUtils.replaceEach(string, new String[]{"'"}, new String[]{"''"});
		return StringUtils.replaceEach(string
				, new String[]{"'", "\"", "%", "\\"}
				, new String[]{"''", "\\\"", "\\%", "\\\\"});
	}

	private static String escapeForEqualsAndLikeForSOQL(final String string, final SimpleOperator operator) {
		NopUtils.unused(operator);

		// The operator plays no part here: every value gets backslash escaping of ', ", % and
		// backslash, so it's becomes it\'s.
		return StringUtils.replaceEach(string
				, new String[]{"'", "\"", "%", "\\"}
				, new String[]{"\\'", "\\\"", "\\%", "\\\\"});
	}
}
