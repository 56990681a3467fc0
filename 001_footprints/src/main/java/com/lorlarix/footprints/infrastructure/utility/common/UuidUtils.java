package com.lorlarix.footprints.infrastructure.utility.common;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The test constant is one static field shared by all threads, so setting it affects every caller
 * until it is reset.
 */
@SuppressWarnings("checkstyle:finalclass")
public final class UuidUtils {

    /**
     * Default length (6 digits) of generated internal name identifiers.
     */
    public static final int MAX_IN_LENGTH = 6;

    /**
     * Long value used to set a temporary UUID value for testing purposes.
     */
    private static long _DefaultUuid;

    /**
     * Set the specified UUID to be used for testing purposes only.
     */
    public static void setConstantUuid(long uuid) {
        // Any non-zero value makes both generators return it. Zero cannot be used as a constant
        // because it means "off".
        _DefaultUuid = uuid;
    }

    /**
     * Constructor private to force static access.
     */
    private UuidUtils() {
        // Default constructor.
    }

    /**
     * Reset the UUID to a default value. (effectively this signals the UUID class to start creating real UUID values again.)
     */
    public static void resetConstantUuid() {
        _DefaultUuid = 0;
    }

    /**
     * Generate a random UUID value, or the constant UUID if one has been set for testing.
     */
    public static String generateUuid() {

        if (_DefaultUuid == 0) {

            return UUID.randomUUID().toString();
        } else {

            // Returns the decimal long, not UUID format, e.g. 42 becomes "42".
            return Long.toString(_DefaultUuid);
        }
    }

    /**
     * Generate an internal name identifier using the default length.
     * 
     * @return Generate a random 6-digit unique long integer.
     */
    public static String generateInternalNameUuid() {

        return generateInternalNameUuid(MAX_IN_LENGTH);
    }

    /**
     * Generate a random absolute value (no negative value) unique integer with a specified length. This will be used to generate
     * internal names so that the names will be relatively simple to be remember and will have a limited length.
     */
    public static String generateInternalNameUuid(int maxLength) {

        // Only the leading maxLength digits are kept, so with six digits results can repeat, and a
        // shorter number is returned whole.
        String leastSignificantBits = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));

        if (_DefaultUuid == 0) {

            // A negative maxLength gives an empty string.
            return StringUtils.left(leastSignificantBits, maxLength);
        } else {

            // The constant is returned whole, ignoring maxLength.
            return Long.toString(_DefaultUuid);
        }
    }

}
