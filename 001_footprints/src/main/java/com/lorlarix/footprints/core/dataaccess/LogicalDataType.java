package com.lorlarix.footprints.core.dataaccess;

/**
 * Storage-independent column types. MULTI_SELECT maps to a join table instead of one column.
 */
public enum LogicalDataType {
    INTEGER,
    LONG,
    STRING,
    DATE,
    TIME,
    TIMESTAMP,
    BINARY,
    REAL_NUMBER,
    BOOLEAN,
    /**
     * Represents a x:n relationship with a join table.
     */
    MULTI_SELECT,
    /**
     * Maps to a TEXT column.
     */
    TEXT
}
