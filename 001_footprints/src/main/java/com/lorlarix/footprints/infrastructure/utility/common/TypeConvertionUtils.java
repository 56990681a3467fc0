package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper methods for converting specific object values to alternative runtime types.
 */
public final class TypeConvertionUtils {

    /**
     * Constructor.
     */
    private TypeConvertionUtils() {
        // default constructor
    }

    /**
     * Convert the Object input value to a Long value or null if it cannot be easily converted.
     * 
     * @param object
     *            object to get a long value from
     * @return Returns a Long instance constructed from the object input value or null if the object was null, not a number, or
     *         cannot be converted to a number.
     */
    public static Long toLongValueOrNull(Object object) {

        if (object instanceof Number) {
            // Fractions are truncated, e.g. 3.9 becomes 3.
            return ((Number) object).longValue();
        } else if (object instanceof String) {

            String stringValue = (String) object;
            if (StringUtils.isBlank(stringValue)) {
                return null;
            }

            // Attempt to parse the number from the string value.
            try {
                // Surrounding blanks are ignored and a sign is accepted. Decimals such as "12.5",
                // hex, and values beyond the long range all give null.
                return Long.valueOf(stringValue.trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        // Any other type, such as Boolean or Character, gives null.
        return null;
    }

}
