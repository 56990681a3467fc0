package com.lorlarix.footprints.business.importing;

/**
 * Enum class which represents the possible operations that could be done by import.
 *
 */
public enum ImportResultOperationType {

    /**
     * Create new element(s).
     */
    CREATE,

    /**
     * Update element(s).
     */
    UPDATE,

    /**
     * Element(s) unchanged.
     */
    UNCHANGED;
}
