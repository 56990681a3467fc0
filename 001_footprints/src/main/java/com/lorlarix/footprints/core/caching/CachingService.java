package com.lorlarix.footprints.core.caching;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.io.Serializable;
import java.util.List;

/**
 * Internal API of Caching service.
 * 
 */
@DefaultServiceException("com.lorlarix.footprints.core.caching.CachingServiceException")
public interface CachingService<K extends Serializable, V extends Serializable> extends ApplicationService {

    //-------------------
    // Cache management
    //-------------------

    /**
     * Creates cache with a given configuration.
     *
     * @param cacheConfigurationInfo Cache configuration info.
     */
    void createCache(CacheConfigurationInfo cacheConfigurationInfo);

    /**
     * Creates cache with a given configuration and loader.
     *
     * @param cacheConfigurationInfo Cache configuration.
     * @param cacheValueLoader Cache value loader.
     */
    void createCache(CacheConfigurationInfo cacheConfigurationInfo, CacheValueLoader<K, V> cacheValueLoader);

    /**
     * Deletes cache.
     * If cache is locked for updates then all updates will be rolled back.
     *
     * @param cacheName Cache name.
     */
    void deleteCache(String cacheName);

    /**
     * Clears cache.
     * If cache is locked for updates then all updates will be rolled back.
     *
     * @param cacheName Cache name.
     */
    void clearCache(String cacheName);

    /**
     * Returns true if cache exists.
     *
     * @param cacheName Cache name.
     * @return Cache check result.
     */
    boolean doesCacheExist(String cacheName);

    //---------------------
    // Cache data retrieval
    //---------------------

    /**
     * Retrieves keys from the cache.
     *
     * @param cacheName Cache name.
     * @return List of keys.
     */
    List<K> getKeys(String cacheName);

    /**
     * Check to see if cache contains a key.
     *
     * @param cacheName Cache name.
     * @param key Element key.
     * @return true if cache contains key.
     */
    boolean containsKey(String cacheName, K key);

    /**
     * Returns cache element value by key.
     *
     * @param cacheName Cache name.
     * @param key Element key.
     * @return Cache element value.
     */
    V getObject(String cacheName, K key);

    /**
     * Returns cache element value by key for update.
     *
     * @param cacheName Cache name.
     * @param key Element key.
     * @return Cache element value.
     */
    V getObjectForUpdate(String cacheName, K key);

    /**
     * Returns list of cache element values.
     *
     * @param cacheName Cache name.
     * @return List of cache element values.
     */
    List<V> getAllObjects(String cacheName);

    /**
     * Puts object into cache using provided key.
     *
     * @param cacheName Cache name.
     * @param key Key that will identify cache element.
     * @param object Value to store under provided key.
     */
    void putObject(String cacheName, K key, V object);

    /**
     * Puts object into cache using provided key if the key does not exist in cache.
     *
     * @param cacheName Cache name.
     * @param key Key that will identify cache element.
     * @param object Value to store under provided key.
     */
    void putObjectOnlyIfKeyDoesNotExist(String cacheName, K key, V object);

    /**
     * Removes object from cache using provided key.
     *
     * @param cacheName Cache name.
     * @param key Key which identifies object in cache.
     */
    void removeObject(String cacheName, K key);

    //--------------
    // Locks
    //--------------

    /**
     * Locks for update element stored under key.
     * Locks passed key on this cache.
     *
     * @param cacheName Cache name.
     * @param key Element key.
     */
    void lockForUpdate(String cacheName, K key);

    /**
     * Releases update lock for element stored under element key.
     * Releases lock on this cache by key.
     *
     * @param cacheName Cache name.
     * @param key Element key.
     */
    void releaseLockForUpdate(String cacheName, K key);

    /**
     * Checks if cache with specified name is still alive and lock on update is set for cached object.
     *
     * @param cacheName Cache name.
     * @param key Element key.
     * @return Check result.
     */
    boolean isLockedForUpdate(String cacheName, Serializable key);

    /**
     * Returns cache size.
     *
     * @param cacheName Cache name.
     * @return Cache size.
     */
    int getCacheSize(String cacheName);
}
