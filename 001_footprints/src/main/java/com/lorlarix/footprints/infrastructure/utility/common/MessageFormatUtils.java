package com.lorlarix.footprints.infrastructure.utility.common;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * This class has several utility methods variations for formatting MessageFormat format.
 */
public final class MessageFormatUtils {

    /**
     * Hides utility class constructor.
     */
    protected MessageFormatUtils() {
        // nothing to do for utility class.
    }

    /**
     * Formats response with variable count of property values.
     *
     * @param pattern
     *            the string which is formatted.
     * @param values
     *            the values used to format pattern string.
     * @return the message corresponding to the pattern.
     */
    public static String format(String pattern, Object... values) {

        // Return blank pattern unchanged
        if(StringUtils.isBlank(pattern))
        {
            // Null, empty or whitespace patterns are returned as is, and the values are ignored.
            return pattern;
        }
      
        // collapse doubled single quotes to one before escaping
        String singleQuotesEscapedPattern = pattern.replace("''", "'");

        //escape sql characters
        singleQuotesEscapedPattern = SqlUtils.escapeSql(singleQuotesEscapedPattern);

        // MessageFormat treats a single quote as the start of literal text, so the quotes left in
        // the pattern decide which placeholders are filled.
        return MessageFormat.format(singleQuotesEscapedPattern, values);
    }
}
