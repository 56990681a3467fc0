package com.lorlarix.footprints.core.systemconfiguration;

/**
 * The SystemConfigurationQuery class is a collection of named query names used by the system configuration module.
 */
public final class SystemConfigurationQuery {
    /** Get settings by keys named query. */
    public static final String GET_SETTINGS_BY_KEYS_NAMED_QUERY = "getSettingsByKeys";

    /** Get settings by category query. */
    public static final String GET_SETTINGS_BY_CATEGORY_NAMED_QUERY = "getSettingsByCategory";

    /** Get settings by area query. */
    public static final String GET_SETTINGS_BY_AREA_NAMED_QUERY = "getSettingsByArea";

    /** Get values by settings ID and owner ID query. */
    public static final String GET_VALUES_BY_OWNER_AND_SETTING_ID_QUERY =
        "getValuesByOwnerAndSettingId";

    /** Get values by resolved precedence query. */
    public static final String GET_VALUES_BY_RESOLVED_PRECEDENCE_NAMED_QUERY =
        "getValueByResolvedPrecedence";

    /** Get category for a particular setting. */
    public static final String GET_CATEGORY_QUERY = "getCategory";

    /** Get setting values for a single setting. */
    public static final String GET_VALUES_BY_SETTING_ID = "getValuesBySettingId";

    /** Get all settings for a given value list. */
    public static final String GET_SETTINGS_BY_VALUE_LIST = "getSettingsByValueListId";

    /** Is string value unique. */
    public static final String IS_STRING_VALUE_UNIQUE = "isStringValueUnique";

    /** Is text value unique. */
    public static final String IS_TEXT_VALUE_UNIQUE = "isTextValueUnique";

    /** Is long value unique. */
    public static final String IS_LONG_VALUE_UNIQUE = "isLongValueUnique";

    /** Is integer value unique. */
    public static final String IS_INTEGER_VALUE_UNIQUE = "isIntegerValueUnique";

    /** Is real value unique. */
    public static final String IS_REAL_VALUE_UNIQUE = "isRealValueUnique";

    /** Is boolean value unique. */
    public static final String IS_BOOLEAN_VALUE_UNIQUE = "isBooleanValueUnique";

    /** Is date value unique. */
    public static final String IS_DATE_VALUE_UNIQUE = "isDateValueUnique";

    /**
     * Each value is a named query name looked up by the data access layer, so changing a value
     * requires changing the query definition too. Go by the strings, not the constant names: the
     * resolved-precedence constant's value is the singular getValueByResolvedPrecedence. There is
     * one IS_*_VALUE_UNIQUE query per stored value kind.
     */
    private SystemConfigurationQuery() {
        // Trivial private constructor to prevent instantiation of this class.
    }
}
