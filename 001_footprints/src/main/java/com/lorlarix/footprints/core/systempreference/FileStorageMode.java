package com.lorlarix.footprints.core.systempreference;

/**
 * Defines which file storage implementation to use.
 */
public enum FileStorageMode {

    /**
     * SystemPreferences always reports EMBEDDED because its field is final with no setter.
     */
    EMBEDDED, STAND_ALONE;

}
