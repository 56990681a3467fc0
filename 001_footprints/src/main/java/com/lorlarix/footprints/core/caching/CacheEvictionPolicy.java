package com.lorlarix.footprints.core.caching;

/**
 * The strategy for removing elements from the Cache. This only applies
 * when the size of memory store (MaxElementsInMemory) reaches.
 *
 */
public enum CacheEvictionPolicy {

    /**
     * Least Frequently Used
     */
    LFU,

    /**
     * Least Recently Used
     */
    LRU,

    /**
     * First In First Out
     */
    FIFO
}
