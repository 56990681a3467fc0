package com.lorlarix.footprints.core.caching;

/**
 * Specifies cache configuration details.
 * 
 */
public class CacheConfigurationInfo {

    /**
     * Name of cache.
     */
    private String _name;

    /**
     * Returns name of cache.
     * 
     * @return Name
     */
    public String getName() {
        return _name;
    }

    /**
     * Algorithm used to evict elements from cache when cache is full.
     */
    private CacheEvictionPolicy _evictionPolicy;

    /**
     * Returns algorithm used to evict elements from cache when cache is full.
     * 
     * @return Eviction policy
     */
    public CacheEvictionPolicy getEvictionPolicy() {
        return _evictionPolicy;
    }

    /**
     * Maximum number of cache elements in memory before elements spill to disk (if enabled).
     */
    private int _maxElementsInMemory;

    /**
     * Returns maximum number of cache elements in memory before elements spill to disk (if enabled).
     * 
     * @return Max elements in memory
     */
    public int getMaxElementsInMemory() {
        // Whatever the constructor was given; no lower or upper bound is enforced here.
        return _maxElementsInMemory;
    }

    /**
     * Maximum number of minutes that cache elements live for. Elements will be allowed to live for
     * this many minutes 0 to infinity.
     */
    private long _timeToLiveMinutes;

    /**
     * Returns maximum number of minutes that cache elements live for. Elements will be allowed to
     * live for this many minutes 0 to infinity.
     * 
     * @return Time to live in minutes
     */
    public long getTimeToLiveMinutes() {
        return _timeToLiveMinutes;
    }

    /**
     * Maximum number of minutes that cache elements are allowed to have been idle before being
     * eligible for eviction.
     */
    private long _timeToIdleMinutes;

    /**
     * Returns maximum number of minutes that cache elements are allowed to have been idle before
     * being eligible for eviction.
     * 
     * @return Time to idle in minutes
     */
    public long getTimeToIdleMinutes() {
        return _timeToIdleMinutes;
    }

    /**
     * A CacheManager creates clones of any Serializable cached object that is loaded from the cache
     * (load or retrieve, inclusive). cloneOnLoad Specification. Derived from config.
     * Setting clone/copy policy.
     */
    private boolean _cloneOnLoadByLoader = true;

    /**
     * Setter for cloneOnLoadByLoader property. If set to true there will be cloning on load time.
     * 
     * @param cloneOnLoadByLoader New clone on load value.
     */
    public void setCloneOnLoadByLoader(boolean cloneOnLoadByLoader) {
        // The check runs before the assignment, so a rejected value leaves the earlier flag
        // unchanged. Setting true never throws; setting false throws only when the mode is
        // TRANSACTIONAL.
        validateCloneAndTransactionalModeCompatibility(cloneOnLoadByLoader);
        _cloneOnLoadByLoader = cloneOnLoadByLoader;
    }

    /**
     * Getter for cloneOnLoadByLoader flag value.
     * 
     * @return Indicates if cloning should be performed on load.
     */
    public boolean isCloneOnLoadByLoader() {
        return _cloneOnLoadByLoader;
    }

    /**
     * A CacheManager creates clones of any Serializable object that is put into the cache
     * (put, load/retrieve, inclusive). Derived from config.
     * Setting clone/copy policy.
     */
    private boolean _cloneOnPut = true;

    /**
     * Setter for cloneOnPut property.
     * 
     * @param cloneOnPut New clone on put value.
     */
    public void setCloneOnPut(boolean cloneOnPut) {
        // Same rule as clone on load: a TRANSACTIONAL cache must keep cloning on put switched on.
        validateCloneAndTransactionalModeCompatibility(cloneOnPut);
        _cloneOnPut = cloneOnPut;
    }

    /**
     * Getter for cloneOnPut flag value.
     * 
     * @return Indicates if cloning on put operation is enabled.
     */
    public boolean isCloneOnPut() {
        return _cloneOnPut;
    }

    /**
     * Indicates if cloning on get.
     */
    private boolean _cloneOnGetForUpdate = true;

    /**
     * Cache transaction mode.
     */
    private CacheTransactionMode _cacheTransactionMode;

    /**
     * Setter for cloneOnGetForUpdate property.
     * 
     * @param cloneOnGetForUpdate New clone on get value.
     */
    public void setCloneOnGetForUpdate(boolean cloneOnGetForUpdate) {
        // Same rule again; for a TRANSACTIONAL cache this flag can only stay true.
        validateCloneAndTransactionalModeCompatibility(cloneOnGetForUpdate);
        _cloneOnGetForUpdate = cloneOnGetForUpdate;
    }

    /**
     * Getter for cloneOnGetForUpdate flag value.
     * 
     * @return Indicates if cloning should be performed on getForUpdate.
     */
    public boolean isCloneOnGetForUpdate() {
        return _cloneOnGetForUpdate;
    }

    /**
     * Getter for cache transaction mode.
     * 
     * @return Cache transaction mode.
     */
    public CacheTransactionMode getCacheTransactionMode() {
        return _cacheTransactionMode;
    }

    /**
     * If set to true locks on getForUpdate(). Locks are released either explicitly by releaseForUpdate()
     * or implicitly at end of transaction (commit or rollback).
     */
    private boolean _lockOnUpdateInTransaction;

    /**
     * This option can be turned on only for {@link CacheTransactionMode#TRANSACTIONAL}. If true the cache manager
     * will lock the element upon call of getForUpdate() method. It will stay locked until call of
     * releaseForUpdate() is made or until transaction ends - either with commit or rollback.
     * 
     * @return True if locks are to be set up.
     */
    public boolean isLockOnUpdateInTransaction() {
        // Stays false until the setter turns it on, whatever the mode.
        return _lockOnUpdateInTransaction;
    }

    /**
     * Turning the lock on needs TRANSACTIONAL mode, so a null mode also throws here. Turning it
     * off is always allowed.
     */
    public void setLockOnUpdateInTransaction(boolean lockOnUpdateInTransaction) {
        if (lockOnUpdateInTransaction && (_cacheTransactionMode != CacheTransactionMode.TRANSACTIONAL)) {
            throw new IllegalStateException("Option can be turned on only for transactionl cache");
        }
        _lockOnUpdateInTransaction = lockOnUpdateInTransaction;
    }

    /**
     * Private constructor - new instances should be constructed using public constructor.
     */
    @SuppressWarnings("unused")
    private CacheConfigurationInfo() {
        // Intentionally empty
    }

    /**
     * Constructor for class.
     * 
     * @param name Name of cache.
     * @param evictionPolicy Algorithm used to evict elements from cache when cache is full.
     * @param maxElementsInMemory Maximum number of cache elements in memory before elements spill to disk
     * (if enabled).
     * @param timeToLiveMinutes Allow elements to live for this many minutes 0 to infinity.
     * @param timeToIdleMinutes Maximum number of minutes that cache elements are allowed to have been idle
     * before being eligible for eviction.
     * @param cacheTransactionMode Cache transaction mode.
     */
    public CacheConfigurationInfo(String name, CacheEvictionPolicy evictionPolicy, int maxElementsInMemory,
            long timeToLiveMinutes, long timeToIdleMinutes, CacheTransactionMode cacheTransactionMode) {
        // Values are stored without checks: there is no range test on size or minutes, and name,
        // policy and mode may be null. The clone flags start true, so a TRANSACTIONAL
        // configuration begins in a state the setters accept.
        _name = name;
        _evictionPolicy = evictionPolicy;
        _maxElementsInMemory = maxElementsInMemory;
        _timeToLiveMinutes = timeToLiveMinutes;
        _timeToIdleMinutes = timeToIdleMinutes;
        // The mode has no setter, so a check a setter makes against it stays valid for the life of
        // the object.
        _cacheTransactionMode = cacheTransactionMode;
    }

    /**
     * Checks if the requested clone mode (for one of "clone" properties) turns cloning off while the cache
     * transaction mode is TRANSACTIONAL.
     * Exception is thrown if described conditions are met.
     * 
     * @param clone Cloning flag.
     */
    private void validateCloneAndTransactionalModeCompatibility(boolean clone) {
        // Only a request to turn cloning off is checked. With a null or non-transactional mode,
        // any value passes.
        if (!clone && _cacheTransactionMode == CacheTransactionMode.TRANSACTIONAL) {
            throw new IllegalStateException("Cloning cannot be turned off for transactional cache");
        }
    }
}
