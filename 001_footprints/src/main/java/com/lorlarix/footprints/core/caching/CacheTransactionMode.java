package com.lorlarix.footprints.core.caching;

/**
 * Contains possible cache transaction modes.
 * 
 */
public enum CacheTransactionMode {

    /**
     * Transactional cache.
     */
    TRANSACTIONAL,

    /**
     * Non-transactional cache.
     */
    NON_TRANSACTIONAL,

    /**
     * Read-only cache.
     */
    READ_ONLY
}
