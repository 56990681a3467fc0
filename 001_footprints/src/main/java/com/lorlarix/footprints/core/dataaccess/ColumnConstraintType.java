package com.lorlarix.footprints.core.dataaccess;

/**
 * Types of possible column constraints.
 * 
 */
public enum ColumnConstraintType {

    /**
     * Mandatory field.
     */
    MANDATORY,

    /**
     * Optional field.
     */
    OPTIONAL,

    /**
     * Restricted field length.
     */
    RESTRICTED_LENGTH,

    /**
     * Restricted field precision.
     */
    RESTRICTED_PRECISION,

    /**
     * Less than.
     */
    RESTRICTED_LESS_THAN,

    /**
     * Greater than.
     */
    RESTRICTED_GREATER_THAN,

    /**
     * Unique field.
     */
    UNIQUE
}
