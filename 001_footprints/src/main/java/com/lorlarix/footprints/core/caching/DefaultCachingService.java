/*
 * Keeps named Ehcache caches in a cache manager that belongs to this service instance. Two
 * concurrent maps keyed by cache name hold each cache's CacheConfigurationInfo and its optional
 * CacheValueLoader. createCache builds the cache from the info and records both entries, and
 * deleteCache drops the cache and both entries. Reads go through getCache and writes through
 * getWritableCache, which also refuses READ_ONLY caches. Misses are filled by getOrLoad, copies by
 * serialization follow the clone flags, and getObjectForUpdate can hold a key's write lock until
 * the surrounding Spring transaction completes.
 */
package com.lorlarix.footprints.core.caching;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Caching service on Ehcache 2: one cache manager of this service holds the named caches; the clone,
 * transaction-mode and lock knobs of {@link CacheConfigurationInfo} are applied around the Ehcache calls.
 */
@Service
@Transactional(propagation = Propagation.SUPPORTS)
public class DefaultCachingService<K extends Serializable, V extends Serializable> implements CachingService<K, V> {

    /** Seconds per minute, for the time to live/idle. */
    private static final int SECONDS_PER_MINUTE = 60;

    /** Cache manager owned by this service. */
    private final CacheManager _cacheManager;

    /** Configuration of each cache by name. */
    private final Map<String, CacheConfigurationInfo> _configurations = new ConcurrentHashMap<>();

    /** Loader of each cache by name (absent when none). */
    private final Map<String, CacheValueLoader<K, V>> _loaders = new ConcurrentHashMap<>();

    /**
     * Constructor: a cache manager of its own, without update check or disk store.
     */
    public DefaultCachingService() {
        final Configuration configuration = new Configuration();
        // The random UUID suffix gives each service instance a distinct manager name, since
        // Ehcache 2 refuses a second live manager with a name already in use.
        configuration.setName("footprints-" + UUID.randomUUID());
        configuration.setUpdateCheck(false);
        _cacheManager = new CacheManager(configuration);
    }

    /**
     * Shuts the cache manager down with the context.
     */
    @PreDestroy
    public void shutdown() {
        // Runs when the Spring context closes. Afterwards every cache of this manager is gone, so
        // later calls fail in getCache.
        _cacheManager.shutdown();
    }

    @Override
    public void createCache(final CacheConfigurationInfo cacheConfigurationInfo) {
        // With no loader, getOrLoad returns null for any miss in this cache.
        createCache(cacheConfigurationInfo, null);
    }

    /**
     * Synchronized so that the existence check, addCache and the two map updates act as one step.
     * A name that already exists returns early, so a second call with another configuration or
     * loader changes nothing.
     */
    @Override
    public synchronized void createCache(final CacheConfigurationInfo cacheConfigurationInfo,
            final CacheValueLoader<K, V> cacheValueLoader) {
        Validate.notNull(cacheConfigurationInfo);
        final String name = cacheConfigurationInfo.getName();
        Validate.notEmpty(name);
        if (_cacheManager.cacheExists(name)) {
            return;
        }
        final CacheConfiguration configuration = new CacheConfiguration(name, cacheConfigurationInfo.getMaxElementsInMemory());
        configuration.setMemoryStoreEvictionPolicyFromObject(toEvictionPolicy(cacheConfigurationInfo.getEvictionPolicy()));
        // Minutes become seconds, e.g. 10 minutes gives 600 seconds. In Ehcache 2 a value of 0
        // means that measure never expires the element.
        configuration.setTimeToLiveSeconds(cacheConfigurationInfo.getTimeToLiveMinutes() * SECONDS_PER_MINUTE);
        configuration.setTimeToIdleSeconds(cacheConfigurationInfo.getTimeToIdleMinutes() * SECONDS_PER_MINUTE);
        // Not eternal, so that the time to live and time to idle above take effect.
        configuration.setEternal(false);
        _cacheManager.addCache(new Cache(configuration));
        // Recorded only after the cache exists. getConfiguration throws NO_CACHE_FOUND for any
        // name without an entry here.
        _configurations.put(name, cacheConfigurationInfo);
        if (cacheValueLoader != null) {
            _loaders.put(name, cacheValueLoader);
        } else {
            _loaders.remove(name);
        }
    }

    @Override
    public synchronized void deleteCache(final String cacheName) {
        // Called first so that an unknown name throws NO_CACHE_FOUND before anything is removed.
        getCache(cacheName);
        _cacheManager.removeCache(cacheName);
        _configurations.remove(cacheName);
        _loaders.remove(cacheName);
    }

    @Override
    public void clearCache(final String cacheName) {
        // Empties the elements but keeps the cache, its configuration and its loader.
        getCache(cacheName).removeAll();
    }

    @Override
    public boolean doesCacheExist(final String cacheName) {
        // A null name is reported as absent instead of throwing.
        return cacheName != null && _cacheManager.cacheExists(cacheName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<K> getKeys(final String cacheName) {
        // getKeysWithExpiryCheck leaves out expired keys, so the list holds live keys only.
        return new ArrayList<K>(getCache(cacheName).getKeysWithExpiryCheck());
    }

    @Override
    public boolean containsKey(final String cacheName, final K key) {
        final Cache cache = getCache(cacheName);
        // isKeyInCache can still see an expired element. getQuiet returns null for it and does not
        // count as an access, so this check does not extend the idle time.
        return cache.isKeyInCache(key) && cache.getQuiet(key) != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getObject(final String cacheName, final K key) {
        // A cached value is handed out as it is (the import steps add to the objects they get); only a value
        // the loader loads now is cloned, as the flag's name says.
        final Element element = getCache(cacheName).get(key);
        if (element != null) {
            return (V) element.getObjectValue();
        }
        // getOrLoad looks the key up again before calling the loader, so a value put by another
        // thread in between is picked up.
        final V value = getOrLoad(cacheName, key);
        return getConfiguration(cacheName).isCloneOnLoadByLoader() ? copy(value) : value;
    }

    @Override
    public V getObjectForUpdate(final String cacheName, final K key) {
        final CacheConfigurationInfo configuration = getConfiguration(cacheName);
        // The lock is taken before the read, so the value is read while the key is held.
        if (configuration.isLockOnUpdateInTransaction()) {
            lockForUpdate(cacheName, key);
            // Without active transaction synchronization nothing is registered, and the caller
            // must call releaseLockForUpdate itself.
            releaseAtTransactionEnd(cacheName, key);
        }
        final V value = getOrLoad(cacheName, key);
        return configuration.isCloneOnGetForUpdate() ? copy(value) : value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<V> getAllObjects(final String cacheName) {
        // Cached values are handed out as they are, as getObject does: the loader loads none here.
        final Cache cache = getCache(cacheName);
        final List<V> values = new ArrayList<V>();
        // An element that expires between listing the keys and the get comes back null and is
        // skipped.
        for (final Object key : cache.getKeysWithExpiryCheck()) {
            final Element element = cache.get(key);
            if (element != null) {
                values.add((V) element.getObjectValue());
            }
        }
        return values;
    }

    @Override
    public void putObject(final String cacheName, final K key, final V object) {
        final Cache cache = getWritableCache(cacheName);
        // With cloneOnPut the cache keeps its own copy, so later changes by the caller do not
        // reach the stored value.
        cache.put(new Element(key, getConfiguration(cacheName).isCloneOnPut() ? copy(object) : object));
    }

    @Override
    public void putObjectOnlyIfKeyDoesNotExist(final String cacheName, final K key, final V object) {
        final Cache cache = getWritableCache(cacheName);
        // An existing element is left untouched; the copy is made even when it is not stored.
        cache.putIfAbsent(new Element(key, getConfiguration(cacheName).isCloneOnPut() ? copy(object) : object));
    }

    @Override
    public void removeObject(final String cacheName, final K key) {
        getWritableCache(cacheName).remove(key);
    }

    @Override
    public void lockForUpdate(final String cacheName, final K key) {
        // Blocks until the key's write lock is free.
        getCache(cacheName).acquireWriteLockOnKey(key);
    }

    @Override
    public void releaseLockForUpdate(final String cacheName, final K key) {
        final Cache cache = getCache(cacheName);
        // Does nothing unless the current thread holds the key's write lock, so a second release
        // or a release from another thread has no effect.
        if (cache.isWriteLockedByCurrentThread(key)) {
            cache.releaseWriteLockOnKey(key);
        }
    }

    @Override
    public boolean isLockedForUpdate(final String cacheName, final Serializable key) {
        // An unknown cache gives false here instead of NO_CACHE_FOUND.
        if (!doesCacheExist(cacheName)) {
            return false;
        }
        return getCache(cacheName).isWriteLockedByCurrentThread(key);
    }

    @Override
    public int getCacheSize(final String cacheName) {
        // Counts only live keys, so expired elements still in the store are not included.
        return getCache(cacheName).getKeysWithExpiryCheck().size();
    }

    /**
     * Returns the value under the key, loaded by the cache's loader (and stored) when absent.
     */
    @SuppressWarnings("unchecked")
    private V getOrLoad(final String cacheName, final K key) {
        final Cache cache = getCache(cacheName);
        final Element element = cache.get(key);
        if (element != null) {
            return (V) element.getObjectValue();
        }
        final CacheValueLoader<K, V> loader = _loaders.get(cacheName);
        // Without a loader a miss is simply null.
        if (loader == null) {
            return null;
        }
        // No lock is held here, so two threads that miss at once may both call the loader, and the
        // later put wins.
        final V value = loader.loadValueByKey(key);
        // A null result is not stored, so the loader is asked again on the next miss.
        if (value != null) {
            cache.put(new Element(key, value));
        }
        return value;
    }

    /**
     * Releases the key's update lock when the running transaction ends (commit or rollback).
     */
    private void releaseAtTransactionEnd(final String cacheName, final K key) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(final int status) {
                    // afterCompletion runs on commit and on rollback, on the thread that
                    // registered it, which is the thread holding the lock. The existence check
                    // skips the release when the cache was deleted meanwhile, since getCache would
                    // throw.
                    if (doesCacheExist(cacheName)) {
                        releaseLockForUpdate(cacheName, key);
                    }
                }
            });
        }
    }

    /**
     * Returns a serialized copy of the value.
     */
    private V copy(final V value) {
        if (value == null) {
            return null;
        }
        try {
            // Deep copy by Java serialization and deserialization. A failure is rethrown as
            // CACHE_OBJECT_CLONE_EXCEPTION.
            return SerializationUtils.clone(value);
        } catch (final SerializationException e) {
            throw new CachingServiceException(CachingServiceErrorCode.CACHE_OBJECT_CLONE_EXCEPTION, e);
        }
    }

    /**
     * Returns the cache, refusing a name that has none.
     */
    private Cache getCache(final String cacheName) {
        // A null name goes straight to the exception without asking the manager.
        final Cache cache = cacheName == null ? null : _cacheManager.getCache(cacheName);
        if (cache == null) {
            throw new CachingServiceException(CachingServiceErrorCode.NO_CACHE_FOUND, new Object[] { cacheName });
        }
        return cache;
    }

    /**
     * Returns the cache for a change, refusing a read-only one.
     */
    private Cache getWritableCache(final String cacheName) {
        final Cache cache = getCache(cacheName);
        // The mode comes from the recorded configuration, not from Ehcache.
        if (getConfiguration(cacheName).getCacheTransactionMode() == CacheTransactionMode.READ_ONLY) {
            throw new CachingServiceException(CachingServiceErrorCode.READ_ONLY_CACHE, new Object[] { cacheName });
        }
        return cache;
    }

    private CacheConfigurationInfo getConfiguration(final String cacheName) {
        final CacheConfigurationInfo configuration = _configurations.get(cacheName);
        if (configuration == null) {
            throw new CachingServiceException(CachingServiceErrorCode.NO_CACHE_FOUND, new Object[] { cacheName });
        }
        return configuration;
    }

    private static MemoryStoreEvictionPolicy toEvictionPolicy(final CacheEvictionPolicy evictionPolicy) {
        // A null policy and any policy other than LFU and FIFO map to LRU, e.g. FIFO gives FIFO
        // and null gives LRU.
        if (evictionPolicy == null) {
            return MemoryStoreEvictionPolicy.LRU;
        }
        switch (evictionPolicy) {
        case LFU:
            return MemoryStoreEvictionPolicy.LFU;
        case FIFO:
            return MemoryStoreEvictionPolicy.FIFO;
        default:
            return MemoryStoreEvictionPolicy.LRU;
        }
    }
}
