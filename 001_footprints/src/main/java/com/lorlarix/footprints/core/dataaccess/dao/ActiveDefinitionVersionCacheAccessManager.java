/*
 * Tracks which cache identifier each thread reads through, as a per-thread session.
 * beginCacheAccess pins the thread to the current latest identifier and counts one reference to
 * it, and endCacheAccess clears the pin and drops that reference. Sessions must not nest on one
 * thread, and threads created while a session is open inherit its identifier.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.google.common.util.concurrent.AtomicLongMap;

/**
 * Scope of the cache: all transactions for a nominated thread
 */
public final class ActiveDefinitionVersionCacheAccessManager {

    /**
     * Reference count per cache identifier: each beginCacheAccess adds one for the identifier it
     * pinned, and each endCacheAccess takes one away.
     */
    public static final AtomicLongMap<Long> ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES = AtomicLongMap.create();
    private static final InheritableThreadLocal<Long> CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER = new InheritableThreadLocal<Long>();
    private static volatile Long _LatestCacheIdentifier;

    private ActiveDefinitionVersionCacheAccessManager() {
    }

    public static void beginCacheAccess() {
        Long cacheIdentifier = CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER.get();
        if (cacheIdentifier != null) {
            // A session already exists for this thread; a new one is not started.
            // cacheIdentifier will be null when session is over.
            throw new DefinitionVersionCacheException(DefinitionVersionCacheErrorCode.SESSION_STARTED_FOR_THREAD);
        }
        // The current latest value is copied into the thread's session, so a later
        // setLatestCacheIdentifier does not move it. For example, a session opened while latest is
        // 5 keeps 5 after latest becomes 6.
        CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER.set(_LatestCacheIdentifier);
        ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES.incrementAndGet(CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER.get());
    }

    public static void endCacheAccess() {
        Long cacheIdentifier = CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER.get();
        CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER.remove();
        // With no open session, cacheIdentifier is null here, and the aspect catches a
        // NullPointerException from this method as meaning there was nothing to end.
        ALL_EXISTING_CACHE_IDENTIFIERS_AND_COUNT_OF_REFERENCES.decrementAndGet(cacheIdentifier);
    }

    public static Long getCurrentThreadLocalCacheIdentifier() {
        return CURRENT_THREAD_LOCAL_CACHE_IDENTIFIER.get();
    }

    public static Long getLatestCacheIdentifier() {
        return _LatestCacheIdentifier;
    }

    public static void setLatestCacheIdentifier(Long latestCacheIdentifier) {
        ActiveDefinitionVersionCacheAccessManager._LatestCacheIdentifier = latestCacheIdentifier;
    }
}
