package com.lorlarix.footprints.core.caching;

import java.io.Serializable;

/**
 * Interface used to load cache element from external source by key.
 * 
 * @param <K> Type of key.
 * @param <V> Type of value.
 */
public interface CacheValueLoader<K extends Serializable, V extends Serializable> {

    /**
     * Loads value by key.
     * 
     * @param key Key.
     * 
     * @return Loaded value.
     */
    V loadValueByKey(K key);
}
