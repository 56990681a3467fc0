/*
 * Keeps snapshots of the active definition versions, each made of five named caches that share one
 * numeric identifier: by version ID, definition ID, definition GUID, version GUID and definition
 * type. create builds a full snapshot from the DAO, while mergeChanges copies the latest snapshot
 * under a new identifier and applies an updated container and a set of deleted versions to the
 * copy. After filling its caches, either method records the new identifier as latest in
 * ActiveDefinitionVersionCacheAccessManager with a reference count of zero and calls clearCache.
 * clearCache also runs every 15 minutes on a daemon thread and drops older snapshots whose count
 * is zero. Lookups read only the snapshot recorded for the calling thread, so callers must have
 * begun cache access first, and create and mergeChanges lock this instance so that snapshots are
 * built one at a time.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionRelationType;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This class implements a Caching mechanism for ActiveDefinitionVersions. A new version of the cache is created for
 * each change in any DefinitionVersion. The identifier of the most recently created cache can be obtained with
 * {@link ActiveDefinitionVersionCacheAccessManager#getLatestCacheIdentifier()}. The client methods in this class
 * make use of {@link ActiveDefinitionVersionCacheAccessManager#getCurrentThreadLocalCacheIdentifier()} to make sure
 * a consistent set of the cache data is used when clients of this class call one or more methods of this class. Should
 * clients not use any of the methods in {@link ActiveDefinitionVersionCacheAccessManager}, then it is possible
 * to get data from more than one cache, which may cause inconsistent results since each existing cache has its own
 * version of the data beginning after the creation of the cache.
 * <br>
 * multi-threaded environment => refer to javaDoc on {@link ActiveDefinitionVersionCacheAccessManager} for more details<br>
 */
@Service
public class ActiveDefinitionVersionCache
{
    private static final Log LOG = LogFactory.getLog();
    /**
     * Minutes between cleanup runs, and also the delay before the first run.
     */
    protected static final long PERIOD = 15L;
    /**
     * Entry limit for each of the five caches when no size bean is injected; logCacheSize warns
     * once a cache holds this many entries.
     */
    protected static final int DEFAULT_CACHE_MAX_ELEMENTS = 100000;
    /**
     * This value and the idle value below are passed unchanged into every CacheConfigurationInfo
     * built by createCache.
     */
    protected static final long CACHE_TIME_TO_LIVE = 0;
    protected static final int CACHE_TIME_TO_IDLE_MINUTES = 0;

    /**
     * Each cache name is one of these prefixes followed by the decimal snapshot identifier, e.g.
     * this prefix with identifier 42 names the cache that maps version IDs to versions in snapshot
     * 42.
     */
    protected static final String CACHE_NAME_PREFIX_FOR_VERSION_ID = "VERSION_ID_TO__DEFINITION_VERSION_CACHE";

    /**
     * Maps a definition's ID to an active version of that definition.
     */
    protected static final String CACHE_NAME_PREFIX_FOR_DEFINITION_ID = "DEFINITION_ID_TO_DEFINITION_VERSION_CACHE";

    /**
     * Maps a definition's GUID to an active version; blank GUIDs are never stored as keys.
     */
    protected static final String CACHE_NAME_PREFIX_FOR_DEFINITION_GUID = "DEFINITION_GUID_TO_DEFINITION_VERSION_CACHE";

    /**
     * Maps a version's own GUID to that version; blank GUIDs are never stored as keys.
     */
    protected static final String CACHE_NAME_PREFIX_FOR_GUID = "GUID_TO_DEFINITION_VERSION_CACHE";

    /**
     * Despite the prefix name, each value here is a set of DefinitionVersion objects, keyed by
     * DefinitionType.
     */
    protected static final String CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE = "DEFINITION_TYPE_TO_ID_CACHE";


    // The following field is not final so that unit tests can set to a small value
    @Autowired(required = false)
    @Qualifier("activeDefinitionVersionCacheSize")
    private Integer _cacheMaxSize;

    /**
     * Holds every cache of every snapshot; keys and values must be Serializable, which is why the
     * type sets are cast before they are stored.
     */
    @Autowired
    private CachingService<Serializable, Serializable> _cachingService;

    /**
     * Source of the active versions that create loads; mergeChanges never reads from it.
     */
    @Autowired
    private DefinitionVersionDao _definitionVersionDao;

    /**
     * Used only by initAfterconstruction to open the transaction for the first build.
     */
    @Autowired
    private PlatformTransactionManager _platformTransactionManager;

    /**
     * One daemon thread runs the cleanup, so the scheduler never keeps the JVM alive on shutdown;
     * the pool is shut down when the bean is destroyed.
     */
    private final ScheduledExecutorService _unusedCacheCleaner = Executors.newScheduledThreadPool(1,
            new ThreadFactoryBuilder().setDaemon(true).build());


    /**
     * The field has no initializer and Spring injects fields only after the constructor, so the
     * default is assigned here on every construction; an injected size bean, when one exists,
     * replaces it later.
     */
    public ActiveDefinitionVersionCache()
    {
        // cache size may be overriden in context xml files (i.e. unit tests):
        if (_cacheMaxSize == null)
        {
            _cacheMaxSize = DEFAULT_CACHE_MAX_ELEMENTS;
        }
        // Cleanup is scheduled before injection and before any snapshot exists; while the
        // identifier store is empty, a run of clearCache removes nothing.
        startScheduledExecutor();
    }


    protected void startScheduledExecutor()
    {
        // With scheduleAtFixedRate, an exception thrown by one run cancels all later runs, so
        // cleanup then stops until a new bean is made.
        _unusedCacheCleaner.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                clearCache();
            }
        }, PERIOD, PERIOD, TimeUnit.MINUTES);
    }


    @PreDestroy
    private void shutdownScheduledExecutor()
    {
        // Interrupts a cleanup that is running and cancels the pending ones.
        _unusedCacheCleaner.shutdownNow();
    }


    /**
     * Iterates through all existing caches and deletes them if they have been orphaned and no longer referenced by
     * {@link ActiveDefinitionVersionCacheAccessManager}. Consequently, clients of this class use methods in
     * {@link ActiveDefinitionVersionCacheAccessManager#beginCacheAccess()} and
     * {@link ActiveDefinitionVersionCacheAccessManager#endCacheAccess} to make sure the current cache being
     * referenced by the current thread is not deleted.
     */
    public void clearCache()
    {
        // right now, this method is using a store mapping cache identifiers and their use count.
        Set<Long> identifiers = new HashSet<Long>(ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES
                .asMap().keySet());

        // The loop walks a copy of the keys because entries are removed from the shared store
        // during it. Example: identifiers 100 with count 0, 105 with count 2 and latest 110 — only
        // 100 is removed; 105 stays while two readers hold it, and 110 stays as the latest.
        for (Long identifier : identifiers)
        {
            // we do not want to delete the latest cache created:
            if (identifier < ActiveDefinitionVersionCacheAccessManager.getLatestCacheIdentifier()
                    && ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES
                            .get(identifier) == 0)
            {
                // The identifier leaves the store before its caches are deleted, and all five
                // prefixes used by create and copyCurrentCache are deleted so that no cache of the
                // snapshot is left behind.
                ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES
                        .remove(identifier);
                delete(CACHE_NAME_PREFIX_FOR_VERSION_ID + identifier);
                delete(CACHE_NAME_PREFIX_FOR_DEFINITION_ID + identifier);
                delete(CACHE_NAME_PREFIX_FOR_DEFINITION_GUID + identifier);
                delete(CACHE_NAME_PREFIX_FOR_GUID + identifier);
                delete(CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE + identifier);
            }
        }
    }


    /**
     * create and mergeChanges take snapshot identifiers from this clock, so overriding it controls
     * which identifiers they produce.
     */
    protected long getCurrentTimeInMillis()
    {
        return System.currentTimeMillis();
    }


    /**
     * Runs after injection, so the DAO, caching service and size are set before the first snapshot
     * is built.
     */
    @PostConstruct
    // builds the initial cache inside its own transaction
    public void initAfterconstruction()
    {
        // The template opens the transaction explicitly because calling create from inside this
        // bean goes through no Spring proxy, so its @Transactional would not apply.
        TransactionCallbackWithoutResult transactionCallback = new TransactionCallbackWithoutResult()
        {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status)
            {
                // The status is not needed; an exception from create makes the template roll back
                // and propagates, failing bean start-up.
                NopUtils.unused(status);
                create();
            }
        };

        TransactionTemplate transactionTemplate = new TransactionTemplate(_platformTransactionManager);
        transactionTemplate.execute(transactionCallback);
    }


    /**
     * create every type of cache we store. This method should only be called at startup, and use {@link #mergeChanges}
     * to do incremental changes
     */
    @Transactional
    public void create()
    {
        // Shares this lock with mergeChanges, so identifiers are assigned and published in order
        // and two builds never interleave.
        synchronized (this)
        {
            // Only non-external types are loaded; the same list later limits which types the type
            // lookups accept.
            List<DefinitionVersion> allActiveDefinitionVersions = _definitionVersionDao
                    .findAllActive(getDefinitiontypesForCache());

            final Long latestCacheIdentifier = ActiveDefinitionVersionCacheAccessManager.getLatestCacheIdentifier();
            // The identifier is the current time but always at least one above the latest, keeping
            // identifiers strictly increasing for clearCache's less-than test. Example: latest
            // 1000 and clock 1000 gives 1001; clock 1500 gives 1500; with no latest yet the clock
            // value is used.
            long newCacheIdentifier = latestCacheIdentifier == null ? getCurrentTimeInMillis()
                    : Math.max(getCurrentTimeInMillis(), latestCacheIdentifier + 1);

            // All five caches are created before filling so that the catch block can delete every
            // one of them by name.
            String newCacheNameForDefinitionVersionId = createCache(CACHE_NAME_PREFIX_FOR_VERSION_ID,
                    newCacheIdentifier);

            String newCacheNameForDefinitionId = createCache(CACHE_NAME_PREFIX_FOR_DEFINITION_ID, newCacheIdentifier);

            String newCacheNameForDefinitionGuid = createCache(CACHE_NAME_PREFIX_FOR_DEFINITION_GUID, newCacheIdentifier);

            String newCacheNameForGuid = createCache(CACHE_NAME_PREFIX_FOR_GUID, newCacheIdentifier);

            String newCacheNameForDefinitiontype = createCache(CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE, newCacheIdentifier);

            try
            {
                Map<DefinitionType, Set<DefinitionVersion>> typesToDefinitionVersion = Maps.newHashMap();

                // Each active container is flattened with everything reachable from it, so the
                // same version can turn up under several containers.
                for (DefinitionVersion activeContainer : allActiveDefinitionVersions)
                {
                    // the flattened graph may contain related DefinitionVersions whose status is not ACTIVE,
                    // so the status of each one is checked before it is cached.

                    Map<Long, DefinitionVersion> definitionVersions = transformGraphToFlatStructure(activeContainer);

                    for (Map.Entry<Long, DefinitionVersion> entry : definitionVersions.entrySet())
                    {

                        DefinitionVersion definitionVersion = entry.getValue();

                        if (definitionVersion.getDefinitionVersionStatus() != DefinitionVersionStatus.ACTIVE)
                        {
                            continue;
                        }

                        // create fills with putObjectOnlyIfKeyDoesNotExist, while
                        // addNewDefinitionVersionIntoCache uses putObject for the same keys.
                        _cachingService.putObjectOnlyIfKeyDoesNotExist(newCacheNameForDefinitionVersionId,
                                definitionVersion.getId(), definitionVersion);

                        // Keyed by the definition's ID rather than the version's, so this cache
                        // holds one entry per definition.
                        _cachingService.putObjectOnlyIfKeyDoesNotExist(newCacheNameForDefinitionId,
                                definitionVersion.getDefinition().getId(), definitionVersion);

                        // Null or blank GUIDs are skipped, so a lookup by blank GUID never finds
                        // an entry written here.
                        if (StringUtils.isNotBlank(definitionVersion.getDefinition().getGuid()))
                        {
                            _cachingService.putObjectOnlyIfKeyDoesNotExist(newCacheNameForDefinitionGuid,
                                    definitionVersion.getDefinition().getGuid(), definitionVersion);
                        }

                        if (StringUtils.isNotBlank(definitionVersion.getGuid()))
                        {
                            _cachingService.putObjectOnlyIfKeyDoesNotExist(newCacheNameForGuid,
                                    definitionVersion.getGuid(), definitionVersion);
                        }

                        // Versions are grouped per type in a local map first, so each type entry
                        // is written once as a complete set after the loop.
                        Set<DefinitionVersion> versionsBytype = typesToDefinitionVersion.get(definitionVersion
                                .getDefinition().getDefinitionType());
                        if (versionsBytype == null)
                        {
                            versionsBytype = Sets.newHashSet();
                            typesToDefinitionVersion.put(definitionVersion.getDefinition().getDefinitionType(),
                                    versionsBytype);
                        }

                        versionsBytype.add(definitionVersion);
                    }
                }

                for (Map.Entry<DefinitionType, Set<DefinitionVersion>> entry : typesToDefinitionVersion.entrySet())
                {
                    // The stored value is the HashSet built above; merges later copy such sets
                    // before changing them and never edit them in place.
                    _cachingService.putObjectOnlyIfKeyDoesNotExist(newCacheNameForDefinitiontype, entry.getKey(),
                            (Serializable) entry.getValue());
                }

                // The identifier is published only after all five caches are filled; setting
                // latest before registering means clearCache treats the new identifier as latest
                // and keeps it, while the previous one becomes eligible for removal if its count
                // is zero.
                ActiveDefinitionVersionCacheAccessManager.setLatestCacheIdentifier(newCacheIdentifier);
                ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES.put(newCacheIdentifier, 0L);
                clearCache();
            }
            catch (Throwable e)
            {
                // A failure while filling leaves the previous latest identifier in place, so
                // readers keep using the old snapshot while the half-built caches are removed.
                delete(newCacheNameForDefinitionVersionId);
                delete(newCacheNameForDefinitionId);
                delete(newCacheNameForDefinitionGuid);
                delete(newCacheNameForGuid);
                delete(newCacheNameForDefinitiontype);
                LOG.error(e, "Exception while create cache of Active DefinitionVersions.");
                // Rethrown unchecked, so initAfterconstruction and the startup transaction fail
                // with it and no sizes are logged.
                throw new IllegalStateException("Exception while create cache of Active DefinitionVersions.", e);
            }

            // Reached only on success because the catch block rethrows; each full cache produces a
            // warning.
            logCacheSize(newCacheNameForDefinitionVersionId);
            logCacheSize(newCacheNameForDefinitionId);
            logCacheSize(newCacheNameForDefinitionGuid);
            logCacheSize(newCacheNameForGuid);
            logCacheSize(newCacheNameForDefinitiontype);
        }
    }


    /**
     * Merges changes to the Container's representation tree, provided the set of deleted DefinitionVersions within
     * the Container's representation tree. Since this cache contains only Active DefinitionVersions, DefinitionVersions
     * which are no longer Active and removed from the Container's representation, must not be stored. The changes are
     * applied to a copy of the most recent cache, which then becomes the latest cache.
     */
    public void mergeChanges(ContainerDefinitionVersion updatedContainer, Set<DefinitionVersion> deletedDefinitionVersions)
    {
        synchronized (this)
        {
            // Unboxing requires a latest identifier, so create must have run first; with none this
            // line throws NullPointerException.
            final long oldCacheIdentifier = ActiveDefinitionVersionCacheAccessManager.getLatestCacheIdentifier();
            // Same rule as in create: the clock value, raised to one above the old identifier when
            // the clock has not moved past it.
            long newCacheIdentifier = Math.max(getCurrentTimeInMillis(), oldCacheIdentifier + 1);

            // These names match what copyCurrentCache creates, since both join the prefix and the
            // new identifier the same way.
            String newCacheNameForDefinitionVersionId = CACHE_NAME_PREFIX_FOR_VERSION_ID + newCacheIdentifier;
            String newCacheNameForDefinitionId = CACHE_NAME_PREFIX_FOR_DEFINITION_ID + newCacheIdentifier;
            String newCacheNameForDefinitionGuid = CACHE_NAME_PREFIX_FOR_DEFINITION_GUID + newCacheIdentifier;
            String newCacheNameForGuid = CACHE_NAME_PREFIX_FOR_GUID + newCacheIdentifier;
            String newCacheNameForDefinitionType = CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE + newCacheIdentifier;

            // Every entry of the old snapshot is copied into a new cache; the old caches are not
            // written to, so readers still holding the old identifier see unchanged data.
            copyCurrentCache(newCacheIdentifier, CACHE_NAME_PREFIX_FOR_VERSION_ID, oldCacheIdentifier);
            copyCurrentCache(newCacheIdentifier, CACHE_NAME_PREFIX_FOR_DEFINITION_ID, oldCacheIdentifier);
            copyCurrentCache(newCacheIdentifier, CACHE_NAME_PREFIX_FOR_DEFINITION_GUID, oldCacheIdentifier);
            copyCurrentCache(newCacheIdentifier, CACHE_NAME_PREFIX_FOR_GUID, oldCacheIdentifier);
            copyCurrentCache(newCacheIdentifier, CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE, oldCacheIdentifier);

            try
            {
                // Additions run before deletions, so a version that is in both the updated
                // container and the deleted set ends up removed from the version ID and GUID
                // caches.
                addNewDefinitionVersionIntoCache(updatedContainer, newCacheNameForDefinitionVersionId,
                        newCacheNameForDefinitionId, newCacheNameForDefinitionGuid, newCacheNameForGuid,
                        newCacheNameForDefinitionType);
                removeDeletedDefinitionVersionsFromCache(deletedDefinitionVersions, newCacheNameForDefinitionVersionId,
                        newCacheNameForDefinitionId, newCacheNameForDefinitionGuid, newCacheNameForGuid,
                        newCacheNameForDefinitionType);

                // Published only after both steps succeed, exactly as in create.
                ActiveDefinitionVersionCacheAccessManager.setLatestCacheIdentifier(newCacheIdentifier);
                ActiveDefinitionVersionCacheAccessManager.ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES.put(newCacheIdentifier, 0L);
                clearCache();
            }
            catch (Throwable e)
            {
                // Unlike create, the failure is logged and not rethrown: the new caches are
                // deleted, latest still names the old snapshot, and mergeChanges returns normally.
                delete(newCacheNameForDefinitionVersionId);
                delete(newCacheNameForDefinitionId);
                delete(newCacheNameForDefinitionGuid);
                delete(newCacheNameForGuid);
                delete(newCacheNameForDefinitionType);
                LOG.error(e, "Exception while create cache of Active DefinitionVersions.");
            }

            logCacheSize(newCacheNameForDefinitionVersionId);
            logCacheSize(newCacheNameForDefinitionId);
            logCacheSize(newCacheNameForDefinitionGuid);
            logCacheSize(newCacheNameForGuid);
            logCacheSize(newCacheNameForDefinitionType);
        }
    }


    /**
     * Applies the flattened container to the new snapshot with putObject, so the objects passed in
     * take the place of entries that were copied from the old snapshot under the same keys.
     */
    private void addNewDefinitionVersionIntoCache(ContainerDefinitionVersion updatedContainer,
            String newCacheNameForDefinitionVersionId, String newCacheNameForDefinitionId,
            String newCacheNameForDefinitionGuid, String newCacheNameForGuid, String newCacheNameForDefinitionType)
    {

        Map<DefinitionType, Set<DefinitionVersion>> typesToDefinitionVersion = Maps.newHashMap();

        Map<Long, DefinitionVersion> definitionVersions = transformGraphToFlatStructure(updatedContainer);

        for (Map.Entry<Long, DefinitionVersion> entry : definitionVersions.entrySet())
        {

            DefinitionVersion definitionVersion = entry.getValue();

            // A non-active version is neither added nor removed here; an entry copied for it from
            // the old snapshot stays unless it is also in the deleted set.
            if (definitionVersion.getDefinitionVersionStatus() != DefinitionVersionStatus.ACTIVE)
            {
                continue;
            }

            _cachingService.putObject(newCacheNameForDefinitionVersionId, definitionVersion.getId(),
                    definitionVersion);

            _cachingService.putObject(newCacheNameForDefinitionId, definitionVersion.getDefinition().getId(),
                    definitionVersion);

            if (StringUtils.isNotBlank(definitionVersion.getDefinition().getGuid()))
            {
                _cachingService.putObject(newCacheNameForDefinitionGuid, definitionVersion.getDefinition().getGuid(),
                        definitionVersion);
            }

            if (StringUtils.isNotBlank(definitionVersion.getGuid()))
            {
                _cachingService.putObject(newCacheNameForGuid, definitionVersion.getGuid(), definitionVersion);
            }

            Set<DefinitionVersion> versionsBytype = typesToDefinitionVersion.get(definitionVersion.getDefinition()
                    .getDefinitionType());
            if (versionsBytype == null)
            {
                versionsBytype = Sets.newHashSet();
                typesToDefinitionVersion.put(definitionVersion.getDefinition().getDefinitionType(), versionsBytype);
            }

            versionsBytype.add(definitionVersion);
        }

        // Each type's set is rebuilt as a new HashSet, so the set held under the old snapshot is
        // never modified through this one.
        for (Map.Entry<DefinitionType, Set<DefinitionVersion>> entry : typesToDefinitionVersion.entrySet())
        {

            Set<DefinitionVersion> versionsBytype = (Set<DefinitionVersion>) _cachingService.getObject(newCacheNameForDefinitionType, entry.getKey());

            if (versionsBytype == null)
            {
                versionsBytype = Sets.newHashSet();
            }
            else
            {
                versionsBytype = Sets.newHashSet(versionsBytype);
            }

            // we can have an outdated one because we didn't remove the old version,
            // so we first remove and then add the new version to have the updated hashcode
            for (DefinitionVersion newVersion : entry.getValue())
            {
                // HashSet.add keeps an equal element that is already present and ignores the new
                // one, so without this removal the set would keep the older object.
                if (versionsBytype.contains(newVersion))
                {
                    versionsBytype.remove(newVersion);
                }
                versionsBytype.add(newVersion);
            }

            // Written with putObject, replacing the set copied from the old snapshot for this
            // type.
            _cachingService.putObject(newCacheNameForDefinitionType, entry.getKey(),(Serializable) versionsBytype);
        }
    }


    /**
     * Each deleted version is removed from all four key caches, using its own ID, definition ID,
     * definition GUID and GUID; definition ID and definition GUID entries are removed only while
     * they still hold that version. Nothing is done for an empty set.
     */
    private void removeDeletedDefinitionVersionsFromCache(Set<DefinitionVersion> deletedDefinitionVersions,
            String newCacheNameForDefinitionVersionId, String newCacheNameForDefinitionId,
            String newCacheNameForDefinitionGuid, String newCacheNameForGuid, String newCacheNameForDefinitionType)
    {
        // Collects the types touched by deletions so that each type set is read, filtered and
        // rewritten once.
        Set<DefinitionType> definitionTypeCollectionFromDeletedDefinitionVersions = new HashSet<DefinitionType>();

        for (DefinitionVersion deletedDefinitionVersion : deletedDefinitionVersions)
        {
            
            // Entries keyed by the version's own ID and GUID belong to that version alone, so they
            // are removed without a check.
            _cachingService.removeObject(newCacheNameForDefinitionVersionId, deletedDefinitionVersion.getId());

            // Entries keyed by the definition may already hold a newer version of the same
            // definition added just before. Example: definition 7 with version 20 deleted and
            // version 21 added holds 21, the IDs differ, and the entry stays.
            removeIfCachedVersion(newCacheNameForDefinitionId, deletedDefinitionVersion.getDefinition().getId(), deletedDefinitionVersion);

            removeIfCachedVersion(newCacheNameForDefinitionGuid, deletedDefinitionVersion.getDefinitionGuid(), deletedDefinitionVersion);

            _cachingService.removeObject(newCacheNameForGuid, deletedDefinitionVersion.getGuid());

            definitionTypeCollectionFromDeletedDefinitionVersions.add(deletedDefinitionVersion.getDefinition()
                    .getDefinitionType());
        }

        for (DefinitionType definitionType : definitionTypeCollectionFromDeletedDefinitionVersions)
        {
            // The set is read from the new snapshot, so it already contains the versions added by
            // addNewDefinitionVersionIntoCache.
            Set<DefinitionVersion> cachedVersionsByType = (Set<DefinitionVersion>) _cachingService.getObject(newCacheNameForDefinitionType, definitionType);

            // types that are not cached have no entry to clean up
            if (cachedVersionsByType == null)
            {
                continue;
            }
            // Copied so that removals do not change the set held under the old snapshot.
            cachedVersionsByType = Sets.newHashSet(cachedVersionsByType);

            // Versions are matched by GUID rather than by ID or equals: every cached version whose
            // GUID equals a deleted version's non-null GUID is dropped, and cached versions with a
            // null GUID never match.
            for (Iterator<DefinitionVersion> cachedDefinitionVersionIterator = cachedVersionsByType.iterator(); cachedDefinitionVersionIterator
                    .hasNext();)
            {
                DefinitionVersion cachedDefinitionVersion = cachedDefinitionVersionIterator.next();
                for (DefinitionVersion deletedDefinitionVersion : deletedDefinitionVersions)
                {
                    if ( deletedDefinitionVersion.getGuid() != null && deletedDefinitionVersion.getGuid().equals(cachedDefinitionVersion.getGuid()) )
                    {
                        cachedDefinitionVersionIterator.remove();
                    }
                }
            }

            // The filtered copy is stored even when nothing matched.
            _cachingService.putObject(newCacheNameForDefinitionType, definitionType, (Serializable) cachedVersionsByType);
        }
    }


    /**
     * Removes the entry only when it holds a version with the deleted version's ID; a missing
     * entry or a different version leaves the cache unchanged.
     */
    private void removeIfCachedVersion(String cacheName, Serializable key, DefinitionVersion deletedDefinitionVersion)
    {
        DefinitionVersion cachedDefinitionVersion = (DefinitionVersion) _cachingService.getObject(cacheName, key);
        if (cachedDefinitionVersion != null
                && Long.valueOf(cachedDefinitionVersion.getId()).equals(Long.valueOf(deletedDefinitionVersion.getId())))
        {
            _cachingService.removeObject(cacheName, key);
        }
    }


    /**
     * Creates the new cache through createCache, so it gets the same size and eviction settings,
     * then copies each key with the value read from the old cache.
     */
    private void copyCurrentCache(long newCacheIdentifier, String prefix, long oldCacheIdentifier)
    {
        String newCacheName = createCache(prefix, newCacheIdentifier);
        String oldCacheName = prefix + oldCacheIdentifier;
        for (Serializable key : _cachingService.getKeys(oldCacheName))
        {
            Serializable value = _cachingService.getObject(oldCacheName, key);
            _cachingService.putObjectOnlyIfKeyDoesNotExist(newCacheName, key, value);
        }
        
    }


    /**
     * Deletes one named cache; clearCache and both failure paths call it once for each of the five
     * prefixes.
     */
    protected void delete(String cacheName)
    {
        _cachingService.deleteCache(cacheName);
    }


    /**
     * Reads the version-ID cache of the snapshot recorded for the calling thread, not the latest
     * one, so repeated calls within one access see the same data. A miss returns null; the
     * unchecked cast means a wrong T fails only where the caller assigns the result.
     */
    protected <T extends DefinitionVersion> T getActiveDefinitionVersionById(long definitionVersionId)
    {
        Long currentThreadCacheId = ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier();
        // Validate.notNull throws NullPointerException with this message when the thread has no
        // recorded snapshot.
        Validate.notNull(currentThreadCacheId, "Access to an instance of ActiveDefinitionVersionCache has not been "
                + "created or properly set up for the current thread. Use the ActiveDefinitionVersionCacheAccessManager"
                + " methods beginCacheAccess() and endCacheAccess() when access to this cache is required");

        T definitionVersion = (T) _cachingService.getObject(CACHE_NAME_PREFIX_FOR_VERSION_ID
                + currentThreadCacheId, (Serializable) definitionVersionId);
        if (definitionVersion == null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("DefinitionVersion with ID = {0} does not exist in ActiveDefinitionVersion Cache.",
                        definitionVersionId);
            }
        }
        return definitionVersion;
    }


    /**
     * Same pattern as the version-ID lookup, but keyed by the definition's ID; a miss returns
     * null.
     */
    protected <T extends DefinitionVersion> T findActiveDefinitionVersionByDefinitionId(long definitionId)
    {
        Long currentThreadCacheId = ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier();
        Validate.notNull(currentThreadCacheId, "Access to an instance of ActiveDefinitionVersionCache has not been "
                + "created or properly set up for the current thread. Use the ActiveDefinitionVersionCacheAccessManager"
                + " methods beginCacheAccess() and endCacheAccess() when access to this cache is required");

        T definitionVersion = (T) _cachingService.getObject(CACHE_NAME_PREFIX_FOR_DEFINITION_ID
                + currentThreadCacheId, (Serializable) definitionId);
        if (definitionVersion == null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("DefinitionVersion with Definition ID = {0} does not exist in ActiveDefinitionVersion Cache.",
                        definitionId);
            }
        }
        return definitionVersion;
    }


    /**
     * If any requested type is outside the cached types, the result is empty for all of them
     * rather than partial. Example: A and EXTERNAL_MAPPING gives an empty list. An empty
     * collection also gives an empty list, and a repeated type adds its versions twice.
     */
    protected <T extends DefinitionVersion> List<T> findActiveDefinitionVersionByTypes(Collection<DefinitionType> types)
    {
        List<T> activeVersionsByType = Lists.newArrayList();

        if (getDefinitiontypesForCache().containsAll(types))
        {
            for (DefinitionType defType : types)
            {
                // The thread's snapshot is checked only when at least one type is requested, and
                // it is read again for each type.
                Long currentThreadCacheId = ActiveDefinitionVersionCacheAccessManager
                        .getCurrentThreadLocalCacheIdentifier();
                Validate.notNull(currentThreadCacheId, "Access to an instance of ActiveDefinitionVersionCache has not "
                        + "been created or properly set up for the current thread. Use the "
                        + "ActiveDefinitionVersionCacheAccessManager methods beginCacheAccess() and endCacheAccess() "
                        + "when access to this cache is required");

                Set<T> activeVersions = (Set<T>) _cachingService.getObject(CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE
                        + currentThreadCacheId, (Serializable) defType);

                if (activeVersions != null)
                {
                    activeVersionsByType.addAll(activeVersions);
                }
            }
        }

        return activeVersionsByType;
    }


    /**
     * A type outside the cached list yields an empty list; otherwise the cached versions of that
     * type are filtered by their definition's subtype using equals, so a null subtype argument
     * matches none.
     */
    protected <T extends DefinitionVersion> List<T> findActiveDefinitionVersionByTypeAndSubtype(DefinitionType type, DefinitionSubtype subtype)
    {
        List<T> result = Lists.newArrayList();

        if (getDefinitiontypesForCache().contains(type))
        {
            Long currentThreadCacheId = ActiveDefinitionVersionCacheAccessManager
                    .getCurrentThreadLocalCacheIdentifier();
            
            Validate.notNull(currentThreadCacheId, "Access to an instance of ActiveDefinitionVersionCache has not "
                    + "been created or properly set up for the current thread. Use the "
                    + "ActiveDefinitionVersionCacheAccessManager methods beginCacheAccess() and endCacheAccess() "
                    + "when access to this cache is required");

            Set<T> activeVersionsByType = (Set<T>) _cachingService.getObject(CACHE_NAME_PREFIX_FOR_DEFINITION_TYPE
                    + currentThreadCacheId, (Serializable) type);
            
            if ( activeVersionsByType != null )
            {
                for (T defVersion : activeVersionsByType)
                {
                    if ( defVersion.getDefinition().getDefinitionSubtype().equals(subtype) )
                    {
                        result.add(defVersion);
                    }
                }
            }
        } 

        return result;
    }


    /**
     * Looks up by the version's own GUID in the thread's snapshot; a blank GUID finds nothing,
     * since blank keys are never stored.
     */
    protected <T extends DefinitionVersion> T findActiveDefinitionVersionByGuid(String guid)
    {
        Long currentThreadCacheId = ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier();
        Validate.notNull(currentThreadCacheId, "Access to an instance of ActiveDefinitionVersionCache has not been "
                + "created or properly set up for the current thread. Use the ActiveDefinitionVersionCacheAccessManager"
                + " methods beginCacheAccess() and endCacheAccess() when access to this cache is required");

        T definitionVersion = (T) _cachingService.getObject(CACHE_NAME_PREFIX_FOR_GUID + currentThreadCacheId, (Serializable) guid);
        if (definitionVersion == null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("DefinitionVersion with GUID = {0} does not exist in ActiveDefinitionVersion Cache. Load from Database",
                        guid);
            }
        }
        return definitionVersion;
    }


    /**
     * Looks up by the definition's GUID in the thread's snapshot and returns null on a miss.
     */
    protected <T extends DefinitionVersion> T findActiveDefinitionVersionByDefinitionGuid(String definitionGuid)
    {
        Long currentThreadCacheId = ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier();
        Validate.notNull(currentThreadCacheId, "Access to an instance of ActiveDefinitionVersionCache has not been "
                + "created or properly set up for the current thread. Use the ActiveDefinitionVersionCacheAccessManager"
                + " methods beginCacheAccess() and endCacheAccess() when access to this cache is required");

        T definitionVersion = (T) _cachingService.getObject(CACHE_NAME_PREFIX_FOR_DEFINITION_GUID
                + currentThreadCacheId, (Serializable) definitionGuid);
        if (definitionVersion == null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(
                        "DefinitionVersion with Definition GUID = {0} does not exist in ActiveDefinitionVersion Cache.",
                        definitionGuid);
            }
        }
        return definitionVersion;
    }


    /**
     * Creates a non-transactional cache named prefix + identifier, with LRU eviction, immortal elements and no
     * cloning of elements.
     */
    private String createCache(String prefix, long newCacheIdentifier)
    {
        // The name is prefix plus identifier, the same scheme that clearCache and mergeChanges use
        // to find the cache later.
        String newCacheNameForDefinitionVersions = prefix + newCacheIdentifier;
        CacheConfigurationInfo cacheConfigurationForVersions = new CacheConfigurationInfo(
                newCacheNameForDefinitionVersions, CacheEvictionPolicy.LRU, _cacheMaxSize, CACHE_TIME_TO_LIVE,
                CACHE_TIME_TO_IDLE_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL);
        cacheConfigurationForVersions.setCloneOnGetForUpdate(false);
        cacheConfigurationForVersions.setCloneOnLoadByLoader(false);
        cacheConfigurationForVersions.setCloneOnPut(false);
        // The caching service registers the cache under the name that is then returned to the
        // caller.
        _cachingService.createCache(cacheConfigurationForVersions);
        return newCacheNameForDefinitionVersions;
    }


    /**
     * A fresh list is built on each call from DefinitionType.values() minus the four external
     * types; create loads only these types and the type lookups check requests against them.
     */
    private List<DefinitionType> getDefinitiontypesForCache()
    {
        // all definition types except the external ones are cached
        List<DefinitionType> allowedtypes = Lists.newArrayList(DefinitionType.values());
        allowedtypes.remove(DefinitionType.EXTERNAL_WEB_SOURCE);
        allowedtypes.remove(DefinitionType.EXTERNAL_MAPPING_FIELD);
        allowedtypes.remove(DefinitionType.EXTERNAL_MAPPING);
        allowedtypes.remove(DefinitionType.EXTERNAL_DB_CONNECTION);

        return allowedtypes;
    }


    /**
     * Traverse all Container references and hierarchy references in order to build a complete flat graph containing
     * all DefinitionVersion objects from the provided definitionVersion (for example a ContainerDefinitionVersion),
     * including the provided definitionVersion itself. The map is keyed by DefinitionVersion ID.
     */
    public Map<Long, DefinitionVersion> transformGraphToFlatStructure(DefinitionVersion definitionVersion)
    {
        // Hierarchy relations are followed first, through the recursive overload, and every other
        // relation is only collected; the collected versions are added afterwards, so a version
        // reached through the hierarchy keeps its place in the map.
        Map<Long, DefinitionVersion> flatGraph = new HashMap<Long, DefinitionVersion>();
        List<DefinitionVersion> associatedVersions = Lists.newArrayList();
        transformGraphToFlatStructure(definitionVersion, flatGraph, associatedVersions);
        addAssociatedVersionsToFlatStructure(flatGraph, associatedVersions);
        return flatGraph;
    }


    private void transformGraphToFlatStructure(DefinitionVersion definitionVersion,
            Map<Long, DefinitionVersion> definitionVersions, List<DefinitionVersion> associatedVersions)
    {
        // The version is put before its relations are walked; reaching the same ID again replaces
        // the entry with the object reached later.
        definitionVersions.put(definitionVersion.getId(), definitionVersion);

        // we need to trigger the hibernate parameter so that we can put them into the cache. causing lazy init.
        if (definitionVersion.getAssociations().isEmpty())
        {
            // the access alone initializes the associations
        }

        // Only HIERARCHY relations are walked further; a version reached by any other relation
        // type is added alone, and its own relations are not visited.
        for (DefinitionRelation definitionRelation : definitionVersion.getToDefinitionRelations())
        {
            DefinitionVersion relatedDefinitionVersion = definitionRelation.getToDefinitionVersion();
            DefinitionRelationType relationType = definitionRelation.getRelationType();

            if (DefinitionRelationType.HIERARCHY == relationType)
            {
                // Container references may lead to deeply nested structures,
                // so we use recursion to complete the transformation
                transformGraphToFlatStructure(relatedDefinitionVersion, definitionVersions, associatedVersions);
            }
            else 
            {
                associatedVersions.add(relatedDefinitionVersion);
            }
        }
    }


    /**
     * An associated version is added only if its ID is absent. Example: version 9 reached both as
     * a hierarchy child and as an association target keeps the object reached through the
     * hierarchy.
     */
    private void addAssociatedVersionsToFlatStructure(Map<Long, DefinitionVersion> definitionVersions,
            List<DefinitionVersion> associatedVersions)
    {
        for (DefinitionVersion associatedVer : associatedVersions)
        {
            if (!definitionVersions.containsKey(associatedVer.getId()))
            {
                // we need to trigger the hibernate parameter so that we can put them into the cache. causing lazy init.
                if (associatedVer.getAssociations().isEmpty())
                {
                    // the access alone initializes the associations
                }

                definitionVersions.put(associatedVer.getId(), associatedVer);
            }
        }
    }


    /**
     * The test uses greater-or-equal, so a cache holding exactly the limit warns. Example: with
     * the default limit, 100000 entries produce the warning and 99999 produce only the debug line.
     */
    private void logCacheSize(String cacheName)
    {
        int cacheSize = _cachingService.getCacheSize(cacheName);

        if (cacheSize >= _cacheMaxSize)
        {
            LOG.warn("Active Definition Version cache {0} has reached its maximum capacity of {1} elements, which may "
                    + "not be enough to support all Active Definition Versions in the system.", cacheName, _cacheMaxSize);
        }
        else if (LOG.isDebugEnabled())
        {
            LOG.debug("Current Active Definition Version cache size for Cache {0} is {1} elements.", cacheName, cacheSize);
        }
        
    }
}
