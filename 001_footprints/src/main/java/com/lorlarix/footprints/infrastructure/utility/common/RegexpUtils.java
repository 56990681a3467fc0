/*
 * Static string checks and tokenizers for search and identifier input, each built on
 * `java.util.regex`. `matchByPattern` requires the whole value to match and `findByPattern`
 * accepts any matching substring; both compile the pattern on every call and ignore case. Because
 * of this, "and" and "Or" count as boolean operators. `getMatchGroup` collects tokens and drops
 * blank and quoted-empty ones. That is how `getStringList` splits input and how
 * `getStringWithoutQuotes` strips quotes.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * These are Regular expression utilities.
 */
public final class RegexpUtils {

	private static final String QUOTED_PATTERN = "^\".+\"$";

	private static final String STRING_INSIDE_QUOTES_PATTERN = "[^\"]+";

	private static final String QUOTED_EMPTY_PATTERN = "^\"(\\s)*\"$";

	/**
	 * A token is either a double-quoted run or a run without whitespace, quotes or commas. For
	 * example, foo "bar baz",qux yields foo, "bar baz" and qux, with the quotes kept; the empty
	 * matches at the space and the comma are dropped.
	 */
	private static final String PLANE_AND_QUOTED_PATTERN = "\"[^\"]*\"|[^\\s\",]*(\")?[^\\s\",]*";

	private static final String INTEGER_NUMBER_REGEXP = "^\\d+$";

	private static final String ANY_INTEGER_NUMBER_REGEXP = "^([-+])?\\d+$";

	/**
	 * The first digit must be 1 to 9, so "10" matches but "0" and "007" do not.
	 */
	private static final String NOT_NULL_INTEGER_NUMBER_REGEXP = "^[1-9]([0-9]+)?";

	/**
	 * This allows one fractional part after '.' or ','. For example, "3,5" and "3.5" match, while
	 * "-3" needs the signed variant below.
	 */
	private static final String REAL_NUMBER_REGEXP = "^\\d+([\\.\\,]\\d+)?$";

	private static final String REAL_NUMBER_REGEXP_CHECK = "^([-+])?\\d+([\\.\\,]\\d+)?$";

	private static final String BOOLEAN_OPERATOR = "^AND$|^OR$";

	private static final String ASTERISK = "*";

	/**
	 * Used with find, this is true when a run of asterisks stands alone: the whole value, or a
	 * token bounded by whitespace or commas. "a * b" and "*" qualify; "a*" does not.
	 */
	private static final String ASTERISK_STRING_REGEXP = "(^(\\*)+(\\s+|\\,+)+|(\\s+|\\,+)+(\\*)+(\\s+|\\,+)+|(\\s+|\\,+)+(\\*)+$|^(\\*)+$)+";

	private static final String QUOTE = "\"";

	private static final String DASH = "-";

	private static final String BOOLEAN_SIGN = "\\*";

	private static final String IDENTIFIER_PATTERN = "\\w+-\\d+";

	/**
	 * The prefix is optional, so "12" matches as well as "ABC-12", while `IDENTIFIER_PATTERN`
	 * requires the "ABC-" part.
	 */
	private static final String IDENTIFIER_PATTERN_STRING = "(\\w+-)?\\d+";

	/**
	 * A term character is a letter or digit, optionally followed by underscores. The search
	 * variant also allows '-' and trailing '_', '@' or '.'.
	 */
	private static final String CONTAINS_PART = "[\\p{L}\\p{N}](\\_)*";

	private static final String SEARCH_STRING_PART = "[\\p{L}\\p{N}\\-](\\_|@|\\.)*";

	// Template for expression validation; %s is the allowed term character class
	private static final String VALID_TEMPLATE_REGEXP = "((((\"\\s*)?(((%s)+){1}+(\\*[\\s,]*$|\\*\\s*(\\s+(\\*)+\\s+)*\"[\\s,]*$|\\*\\s*(\\s+(\\*)+\\s+)*\"[\\s,]+|(\\s+(\\*)+\\s+)*\"[\\s,]*$|\\s*(\\s+(\\*)+\\s+)*\"[\\s,]+|\\*[\\s,]+|[\\s,]+|$){1}+){1}+){1}+)*[\\s,]*+(^[\\s,]*(\\*)+[\\s,]+|[\\s,]*(\\*)+[\\s,]+|[\\s,]*(\\*)+[\\s,]*$|^(\\*)+$)*)+";

	private static final String VALID_CONTAINS_REGEXP = String.format(VALID_TEMPLATE_REGEXP, CONTAINS_PART);

	private static final String VALID_SEARCH_REGEXP = String.format(VALID_TEMPLATE_REGEXP, SEARCH_STRING_PART);

	/**
	 * This accepts one or more identifiers, each followed by whitespace or commas or the end. For
	 * example, "ABC-1, 22" is valid.
	 */
	private static final String VALID_IDENTIFIER_REGEXP = "(((\\w+-)?\\d+){1}+((\\s+|\\,+)+|$){1}+)+";

	private RegexpUtils() {

	}

	public static String[] splitByBooleanSign(String value) {
		// `BOOLEAN_SIGN` escapes the asterisk, so this splits on a literal '*'. For example,
		// "ab*cd" becomes ["ab", "cd"].
		return value.split(BOOLEAN_SIGN);
	}

	public static List<String> getStringList(final String value) {
		return getMatchGroup(value, PLANE_AND_QUOTED_PATTERN);
	}

	public static boolean isQuotedEmpty(String value) {
		return matchByPattern(value, QUOTED_EMPTY_PATTERN);
	}

	public static boolean isIdentifier(final String value) {
		return matchByPattern(value, IDENTIFIER_PATTERN);
	}

	public static boolean isQuoted(final String string) {
		return matchByPattern(string, QUOTED_PATTERN);
	}

	/**
	 * Returns the segments of the value that lie outside quote characters.
	 * Callers usually only need the first element of the list.
	 *
	 * @param value
	 * @return returns a list of possible matches.
	 */
	private static List<String> getUnQuotedString(String value) {
		return getMatchGroup(value, STRING_INSIDE_QUOTES_PATTERN);
	}

	private static List<String> getMatchGroup(String value, String patternStr) {
		List<String> matchList = new ArrayList<String>();

		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(value);
		String string;

		while (matcher.find()) {
			string = matcher.group();
			// Each kept token is trimmed. Quoted tokens holding only whitespace, such as "  " in
			// quotes, are discarded here.
			if (!StringUtils.isBlank(string) && !isQuotedEmpty(string)) {
				matchList.add(string.trim());
			}
		}

		return matchList;
	}

	public static String getStringWithoutQuotes(final String value) {

		String result = value;

		// The value counts as quoted only with at least one character between the quotes. If the
		// inner text is blank, the match list is empty and the value comes back unchanged.
		if (isQuoted(value)) {

			List<String> matchList = getUnQuotedString(value);

			if (!matchList.isEmpty()) {
				// For the quoted value "abc", the single inside run gives abc. If quotes appear
				// inside, only the text before the first inner quote is returned.
				result = matchList.get(0);
			}

		}

		return result;
	}

	public static boolean isNumber(final String value) {
		return matchByPattern(value, REAL_NUMBER_REGEXP);
	}

	public static boolean isRealNumber(final String value) {
		return matchByPattern(value, REAL_NUMBER_REGEXP_CHECK);
	}

	public static boolean containsAsterisk(String value) {
		return value.indexOf(ASTERISK) >= 0;
	}

	public static boolean isAsteriskString(final String value) {
		return findByPattern(value, ASTERISK_STRING_REGEXP);
	}

	public static boolean containsQuotes(final String value) {
		return value.indexOf(QUOTE) >= 0;
	}

	public static boolean isBooleanOperator(String value) {
		return matchByPattern(value, BOOLEAN_OPERATOR);
	}

	public static boolean isIntNumber(final String value) {
		return matchByPattern(value, INTEGER_NUMBER_REGEXP);
	}

	public static boolean isAnyIntNumber(final String value) {
		return matchByPattern(value, ANY_INTEGER_NUMBER_REGEXP);
	}

	public static boolean isNotNullNumber(final String value) {
		return matchByPattern(value, NOT_NULL_INTEGER_NUMBER_REGEXP);
	}

	public static boolean isIdentifierString(final String value) {
		return matchByPattern(value, IDENTIFIER_PATTERN_STRING);
	}

	private static boolean matchByPattern(String value, String regexp) {
		Pattern pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	private static boolean findByPattern(String value, String regexp) {
		Pattern pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(value);
		return matcher.find();
	}

	public static String[] splitByDash(String string) {
		return string.split(DASH);
	}

	public static String getWildcardString(String string, String sign) {
		// The replacement string goes through `String.replaceAll`, so a '$' or '\' in `sign` is
		// read as a group reference or an escape, not as literal text.
		return string.replaceAll(BOOLEAN_SIGN, sign);
	}

	public static boolean isValidContainsExpression(String value) {
		return matchByPattern(value, VALID_CONTAINS_REGEXP);
	}

	public static boolean isValidSearchExpression(String value) {
		return matchByPattern(value, VALID_SEARCH_REGEXP);
	}

	public static boolean isValidIdentifierExpression(String value) {
		return matchByPattern(value, VALID_IDENTIFIER_REGEXP);
	}

	public static boolean isSimpleText(String value) {
		// Any one marker makes this false: an identifier shape, an asterisk, surrounding quotes,
		// or a bare AND/OR.
		return !isIdentifier(value) && !containsAsterisk(value) && !isQuoted(value) && !isBooleanOperator(value) && !isIdentifier(value);
	}

}
