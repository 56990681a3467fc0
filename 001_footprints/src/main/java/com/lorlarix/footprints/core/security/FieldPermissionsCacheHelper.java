package com.lorlarix.footprints.core.security;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Authorization cache helper class which is responsible for caching filtered
 * field definition ids per user and item definition.
 * 
 */
@Component
public class FieldPermissionsCacheHelper {

    /** Caching time to live in minutes */
    private static final int TIME_TO_LIVE_IN_MINUTES = 0;

    /** Caching time to idle in minutes */
    private static final int TIME_TO_IDLE_IN_MINUTES = 0;

    /**
     * Maximum entries per cache; beyond it the least recently used entry is evicted.
     */
    private static final int CACHE_SIZE = 10000;

    /** Caching item's filtered fields by field definition ids */
    private static final String FILTERED_ITEM_DEFINITIONS_CACHE = "FILTERED_ITEM_DEFINITIONS_CACHE";

    /** Caching item's definition ids by container definition id */
    private static final String FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS = "FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS";

    @Autowired
    private CachingService _cacheService;
    /**
     * Adders share the read lock and run side by side. A reset takes the write lock, so it cannot
     * run between an entry's put and the registration of its key.
     */
    private ReadWriteLock _cacheUpdateLock = new ReentrantReadWriteLock();

    @PostConstruct
    private void initCache() {
        // Entries cache: (userId, itemDefinitionId) maps to field definition ids. The second cache
        // indexes those keys by container definition id so a container reset can find them.
        CacheConfigurationInfo filteredFieldsCacheConfigurationInfo = new CacheConfigurationInfo(FILTERED_ITEM_DEFINITIONS_CACHE, CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES,
                CacheTransactionMode.NON_TRANSACTIONAL);
        filteredFieldsCacheConfigurationInfo.setCloneOnPut(false);
        _cacheService.createCache(filteredFieldsCacheConfigurationInfo);

        CacheConfigurationInfo filteredItemsCacheConfigurationInfo = new CacheConfigurationInfo(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, CacheEvictionPolicy.LRU, CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, TIME_TO_IDLE_IN_MINUTES,
                CacheTransactionMode.NON_TRANSACTIONAL);
        filteredItemsCacheConfigurationInfo.setCloneOnPut(false);
        _cacheService.createCache(filteredItemsCacheConfigurationInfo);
    }

    /**
     * Adds the filtered fields for specific item belonging to a parent container to cache.
     * 
     * @param userId The user id.
     * @param item The item.
     * @param filteredFields The filtered fields to cache.
     */
    @SuppressWarnings("unchecked")
    void addItemFilteredFieldsToCache(final long userId, final ItemDefinitionVersion item, final Set<FieldDefinitionVersion> filteredFields) {
        final Pair<Long, Long> key = buildKey(userId, item);
        _cacheUpdateLock.readLock().lock();
        try {
            // The per-key lock stops two threads from both caching the same user and item and
            // registering the key twice in the container index.
            _cacheService.lockForUpdate(FILTERED_ITEM_DEFINITIONS_CACHE, key);
            try {
                // The first cached set wins; a later add for the same user and item is ignored
                // even if its fields differ. The finally blocks still release both locks.
                if (_cacheService.containsKey(FILTERED_ITEM_DEFINITIONS_CACHE, key)) {
                    return;
                }

                // Only definition ids are stored. Reads match them against the item's current
                // field versions.
                List<Long> fields = new LinkedList<Long>();
                for (FieldDefinitionVersion fieldDefinitionVersion : filteredFields) {
                    fields.add(fieldDefinitionVersion.getDefinition().getId());
                }
                // The cast gives the value a Serializable type, since LinkedList is Serializable
                // and List is not.
                this._cacheService.putObject(FILTERED_ITEM_DEFINITIONS_CACHE, key, (LinkedList<Long>) fields);

                updateContainerCache(item, key);
            } finally {
                _cacheService.releaseLockForUpdate(FILTERED_ITEM_DEFINITIONS_CACHE, key);
            }
        } finally {
            _cacheUpdateLock.readLock().unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private void updateContainerCache(ItemDefinitionVersion item, Pair<Long, Long> key) {
        // The item's parent must be a ContainerDefinitionVersion, or this cast throws.
        final ContainerDefinitionVersion container = (ContainerDefinitionVersion) item.getParentDefinitionVersion();
        final Long containerDefinitionId = container.getDefinition().getId();
        _cacheService.lockForUpdate(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, containerDefinitionId);
        try {
            List<Pair<Long, Long>> keys = (LinkedList<Pair<Long, Long>>) _cacheService.getObject(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, containerDefinitionId);
            // The first key for a container starts a new index list.
            if (keys == null) {
                keys = new LinkedList<Pair<Long, Long>>();
            }
            keys.add(key);
            _cacheService.putObject(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, containerDefinitionId, (Serializable) keys);
        } finally {
            _cacheService.releaseLockForUpdate(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, containerDefinitionId);
        }
    }

    /**
     * Retrieves the cached filtered fields for specific item belonging to a parent container.
     * 
     * @param userId The user identifier.
     * @param item The item to get filtered fields for.
     * @return The cached filtered fields, or null if nothing is cached.
     */
    @SuppressWarnings("unchecked")
    Set<FieldDefinitionVersion> getItemFilteredFields(final long userId, final ItemDefinitionVersion item) {
        final Pair<Long, Long> key = buildKey(userId, item);
        // Null means nothing is cached; an empty cached list yields an empty set.
        final List<Long> fieldDefinitionIds = (List<Long>) _cacheService.getObject(FILTERED_ITEM_DEFINITIONS_CACHE, key);
        if (fieldDefinitionIds != null) {
            // Guava's Sets.filter returns a live view over the item's field versions, not a copy.
            // Null fields are always excluded.
            Set<FieldDefinitionVersion> filteredFields = Sets.filter(item.findFieldDefinitionVersions(), new Predicate<FieldDefinitionVersion>() {
                @Override
                public boolean apply(FieldDefinitionVersion field) {
                    if (field != null) {
                        return fieldDefinitionIds.contains(field.getDefinition().getId());
                    } else {
                        return false;
                    }
                }
            });
            return filteredFields;
        }
        return null;
    }

    /**
     * Resets cache when specific container definition gets modified.
     * 
     * @param containerDefinitionId The container definition id to reset cache for.
     */
    @SuppressWarnings("unchecked")
    void resetCacheOnContainerUpdate(long containerDefinitionId) {
        // The write lock waits for adds in progress and blocks new ones, so no key is added to
        // this container's index while it is cleared.
        _cacheUpdateLock.writeLock().lock();
        try {
            List<Pair<Long, Long>> keys = (List<Pair<Long, Long>>) _cacheService.getObject(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, containerDefinitionId);
            if (keys != null) {
                for (Pair<Long, Long> key : keys) {
                    _cacheService.removeObject(FILTERED_ITEM_DEFINITIONS_CACHE, key);
                }
                // The index goes after its entries. A container with no index is left unchanged.
                _cacheService.removeObject(FILTERED_ITEM_DEFINITIONS_CACHE_DEFINITIONS, containerDefinitionId);
            }
        } finally {
            _cacheUpdateLock.writeLock().unlock();
        }
    }

    /**
     * Builds a cache key.
     * 
     * @param userId The user identifier.
     * @param item The item to build cache key for.
     * @return The cache key.
     */
    private Pair<Long, Long> buildKey(final long userId, final ItemDefinitionVersion item) {
        // Keys use the definition id, not the version, so all versions of an item definition share
        // one entry per user.
        final Long itemDefinitionId = item.getDefinition().getId();
        return new Pair<Long, Long>(userId, itemDefinitionId);
    }

}
