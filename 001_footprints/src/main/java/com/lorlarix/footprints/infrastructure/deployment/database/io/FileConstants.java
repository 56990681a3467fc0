/*
 * String constants for file names used when table data is kept in files: a suffix for metadata
 * files and the names of three table-list files.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

public final class FileConstants {
    
    public static final String METADATA_FILENAME_SUFFIX = "-meta";
    public static final String FULL_TABLE_LIST_FILENAME = "all-tables-list";
    public static final String STATIC_TABLE_LIST_FILENAME = "static-tables-list";
    public static final String DYNAMIC_TABLE_LIST_FILENAME = "dynamic-tables-list";
    
    private FileConstants() {
        // empty constructor to prevent instance creation
    }
}
