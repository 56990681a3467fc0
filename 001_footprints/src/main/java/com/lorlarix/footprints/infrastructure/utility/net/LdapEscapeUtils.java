package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

/**
 * Ldap escape utility.
 * 
 */
public final class LdapEscapeUtils {

	/**
	 * Logger.
	 */
	private static final Log LOG = LogFactory.getLog();

	/**
	 * Characters to escape.
	 */
	private static final String CHARACTERS_TO_ESCAPE = "+<>#;\"\\";

	/**
	 * Backslash character.
	 */
	private static final char BACKSLASH_CHARACTER = '\\';

	/**
	 * Double escaped comma.
	 */
	private static final String DOUBLE_ESCAPED_COMMA = "\\\\,";

	/**
	 * Single escaped comma.
	 */
	private static final String SINGLE_ESCAPED_COMMA = "\\,";

	/**
	 * Double escaped equals.
	 */
	private static final String DOUBLE_ESCAPED_EQUAL = "\\\\=";

	/**
	 * Simple escaped equals.
	 */
	private static final String SINGLE_ESCAPED_EQUAL = "\\=";

	/**
	 * Private constructor for the escape utils.
	 */
	private LdapEscapeUtils() {
		
	}

	/**
	 * Escapes the given value so it can be used as a <em>DN</em>.
	 * 
	 * @param dn
	 *            value to be encoded
	 * @return the encoded value
	 */
	public static String escapeBaseDn(final String dn) {
		String escapedBaseDn = escapeValue(dn);
		LOG.debug("Escaped LDAP Base DN for value [{0}] is [{1}]", dn,
				escapedBaseDn);
		return escapedBaseDn;
	}

	/**
	 * Escapes the given value so it can be used as a <em>Query Request</em>.
	 * 
	 * @param query
	 *            value to be encoded
	 * @return the encoded value
	 */
	public static String escapeQuery(final String query) {
		String escapedQuery = escapeValue(query).replace("*", "\\2a")
				.replace("(", "\\28").replace(")", "\\29")
				.replace("\u0000", "\\00");
		LOG.debug("Escaped LDAP query for value [{0}] is [{1}]", query,
				escapedQuery);
		return escapedQuery;
	}

	/**
	 * Escapes the given value.
	 * 
	 * @param value
	 *            value to be escaped.
	 * @return the escaped value.
	 */
	private static String escapeValue(final String value) {
		StringBuilder builder = new StringBuilder();

		// Check if leading space or # character.
		if (value.length() > 0
				&& (value.charAt(0) == ' ' || value.charAt(0) == '#')) {
			builder.append(BACKSLASH_CHARACTER);
		}

		// Escape each character
		int valueLength = value.length();
		for (int index = 0; index < valueLength; ++index) {
			char currentChar = value.charAt(index);

			// Always escape the DN characters
			if (CHARACTERS_TO_ESCAPE.indexOf(currentChar) == -1) {
				builder.append(currentChar);

			} else {

				// Check to see if the next character is a DN character
				boolean isNextCharacterToEscape = false;
				int nextIndex = index + 1;
				if (nextIndex < valueLength) {
					isNextCharacterToEscape = CHARACTERS_TO_ESCAPE.indexOf(value
							.charAt(nextIndex)) >= 0;
				}

				// Check to see if the prev character is a DN character
				boolean isPrevCharacterToEscape = false;
				int prevIndex = index - 1;
				if (prevIndex >= 0) {
					isPrevCharacterToEscape = CHARACTERS_TO_ESCAPE.indexOf(value
							.charAt(prevIndex)) >= 0;
				}

				// Check if the current char is a backslash, the previous
				// character is not a DN character and the next character
				// is not a DN character
				boolean isCurrentCharBackslash = currentChar == BACKSLASH_CHARACTER;
				if (isCurrentCharBackslash && !isPrevCharacterToEscape
						&& !isNextCharacterToEscape) {
					builder.append(BACKSLASH_CHARACTER).append(currentChar);

				} else {

					// Same conditions less checking if the previous character
					// was originally escaped or not.
					// Check if previous character is a newly added backslash.
					boolean isLatestCharBackslash = builder.toString().endsWith(
							String.valueOf(BACKSLASH_CHARACTER));

					// If it ends with a backslash, add the current character.
					if (isLatestCharBackslash
							|| currentChar == BACKSLASH_CHARACTER) {
						builder.append(currentChar);

					} else {
						builder.append(BACKSLASH_CHARACTER).append(currentChar);
					}
				}
			}
		}

		// Check for a trailing space
		if (value.length() > 1 && value.charAt(value.length() - 1) == ' ') {
			builder.insert(builder.length() - 1, BACKSLASH_CHARACTER);
		}

		return builder.toString().replace(DOUBLE_ESCAPED_COMMA,
				SINGLE_ESCAPED_COMMA)
				.replace(DOUBLE_ESCAPED_EQUAL, SINGLE_ESCAPED_EQUAL);
	}

}
