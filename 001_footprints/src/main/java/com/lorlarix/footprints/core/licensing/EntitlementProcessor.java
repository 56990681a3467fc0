package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * <b>EntitlementProcessor<b><br>
 * Class that can get entitlement for specific {@link LicenseItemType} with LicenseItemType subtypes.
 */
public class EntitlementProcessor {

    // region Static Fields

    private static final Log LOG = LogFactory.getLog();

    /**
     * Prefix for the key that stores when a count was last loaded from its descriptor. The time is
     * stored in the same cache as the count, next to it.
     */
    private static final String DB_COUNTS_LAST_UPDATE_TIME_PREFIX = "LastUpdate";

    // endregion Static Fields

    // region Fields

    private LicenseItemDescriptorBuilder _descriptorFactory;

    private SystemTimeService _systemTimeService;

    private CachingService<Serializable,Serializable> _cachingService;

    private LicensingService _licensingService;

    /**
     * Lock for read-modify-write of counts in the licensed items count cache, so that concurrent
     * updates to one key are not lost.
     */
    private Object _cacheUpdateMonitor = new Object();

    // endregion Fields

    // region Constants

    public static final String LICENSED_ITEMS_COUNT_CACHE_NAME = "licensedItemsCounts";
    private static final int LICENSED_ITEMS_COUNT_MAX_ELEMENTS_IN_MEMORY = 100;
    private static final long LICENSED_ITEMS_COUNT_TTL_IN_MINUTES = 24*60L;  // TTL — 1 day
    private static final long LICENSED_ITEMS_COUNT_TTI_IN_MINUTES = 0L; // infinite
    /**
     * How long a cached count is trusted before it is reloaded from its descriptor: 1000 * 30 =
     * 30,000 ms, i.e. 30 seconds. This is separate from the one-day TTL of the whole cache.
     */
    private static final long LICENSED_ITEMS_COUNT_ENTRY_TTL_MS = 1000 * 30;

    public static final String ENTILEMENTS_CACHE_NAME = "licenseEntitlements";
    private static final int ENTILEMENTS_MAX_ELEMENTS_IN_MEMORY = 300;
    private static final long ENTILEMENTS_TTL_IN_MINUTES = 24*60L;  // TTL — 1 day
    private static final long ENTILEMENTS_TTI_IN_MINUTES = 0L; // infinite

    // endregion Constants

    // region Constructors

    /**
     * Initializes the entitlement processor: creates its caches and obtains the licensing service
     * and the descriptor builder.
     * NOTE: should not be called directly, the only instance of this class is returned from
     * EntitlementProcessorFactory.
     */
    protected void init() {
        // create cache for licensed items counts
        CacheConfigurationInfo cacheDetails = new CacheConfigurationInfo(LICENSED_ITEMS_COUNT_CACHE_NAME,
               CacheEvictionPolicy.LRU, LICENSED_ITEMS_COUNT_MAX_ELEMENTS_IN_MEMORY, LICENSED_ITEMS_COUNT_TTL_IN_MINUTES, LICENSED_ITEMS_COUNT_TTI_IN_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL);

        // Counts are keyed by the normalized hierarchy string; entitlements are keyed by
        // LicenseItemType.
        _cachingService.createCache(cacheDetails);

        cacheDetails = new CacheConfigurationInfo(ENTILEMENTS_CACHE_NAME,
                CacheEvictionPolicy.LRU, ENTILEMENTS_MAX_ELEMENTS_IN_MEMORY, ENTILEMENTS_TTL_IN_MINUTES, ENTILEMENTS_TTI_IN_MINUTES, CacheTransactionMode.NON_TRANSACTIONAL);

        _cachingService.createCache(cacheDetails);

        // Until init runs, _licensingService and _descriptorFactory are null, so the public
        // methods must not be used before it.
        _licensingService = LicensingServiceFactory.getInstance();

        _descriptorFactory = LicenseItemDescriptorBuilderFactory.getInstance();
    }

    /**
     * Protected constructor</br>
     * In order to get instance of this class user must use EntitlementProcessorFactory</br>
     */
    protected EntitlementProcessor(SystemTimeService systemTimeService, CachingService cachingService) {
        _systemTimeService = systemTimeService;
        _cachingService = cachingService;
    }

    // endregion Constructors

    // region Public Methods

    /**
     * Gets all entitlements, from cache or, if the cache is empty, from the license.
     * @return entitlements keyed by their hierarchy
     */
    public Map<LicenseItemHierarchy,Entitlement> getEntitlements() {
        Map<LicenseItemHierarchy,Entitlement> entitlements = new HashMap<>();
        List<Serializable> objects = fetchEntitlementCacheEntires();
        // An empty entitlement cache, including right after invalidateCaches, triggers a full
        // reload from the license, which also refills the cache.
        if (CollectionUtils.isEmpty(objects)) {
            Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> grouppedEntitlements = getAndCacheEntitlements();
            for(Map<LicenseItemHierarchy, Entitlement> group: grouppedEntitlements.values()) {
                entitlements.putAll(group);
            }
        } else {
            // Each cached value is one type's map keyed by hierarchy, and merging them gives the
            // flat result. If two maps share a key, the one merged later wins.
            for(Object object: objects) {
                entitlements.putAll((Map<LicenseItemHierarchy,Entitlement>)object);
            }
        }
        return entitlements;
    }

    /**
     * Gets the most appropriate entitlement mode for specific {@link LicenseItemType} and its subtypes.
     * @param licenseItemType {@link LicenseItemType} which has to be checked.
     * @param subtypes is subtypes of specific {@link LicenseItemType}. Order is important
     * in this array because we deeping from root to leafs in tree hierarchy.
     * @return entitlement mode for specific {@link LicenseItemType} and its subtypes
     */
    public Entitlement getEntitlementMode(LicenseItemType licenseItemType, String... subtypes) {

        LicenseItemHierarchy hierarchy = getHierarchy(licenseItemType, subtypes);

        Map<LicenseItemHierarchy, Entitlement> entitlements = getEntitlementsForType(hierarchy.getType());

        // Yields the not-defined entitlement, never null, when the type has no entitlements or no
        // hierarchy matches.
        return findApplicableByDate(hierarchy, entitlements);
    }

    /**
     * Tries to add specific amount to cache with keys using typeHierarchy.
     * @param licenseItemType {@link LicenseItemType} which has to be checked.
     * @param subtypes is subtypes of specific {@link LicenseItemType}. Order is important
     * in this array because we deeping from root to leafs in tree hierarchy.
     * @param amountToAdd Amount which has to be added to cache
     * @return In case if the resulting amount exceeds the maximum allowed amount than the
     * changes are rolled back and the {@link Entitlement} applicable for this
     * {@link LicenseItemType} and its subtypes is returned. Otherwise returns null.
     */
    public Entitlement tryAddAmount(LicenseItemType licenseItemType, String[] subtypes, int amountToAdd) {

        LicenseItemDescriptor descriptor = _descriptorFactory.getDescriptor(licenseItemType, subtypes);
        LicenseItemHierarchy hierarchy = descriptor.getHierarchy();
        Map<LicenseItemHierarchy, Entitlement> entitlements = getEntitlementsForType(hierarchy.getType());
        LicenseKeyValuePair<LicenseItemHierarchy, Entitlement> applicable =
            findApplicableByAmount(hierarchy, entitlements);

        if (applicable != null) {
            Entitlement applicableEntitlement = applicable.getValue();
            LicenseItemHierarchy applicableHierarchy = applicable.getKey();
            long maxAllowedAmount = applicableEntitlement.getMaxAmount();

            // The counter belongs to the applicable entitlement's level, not the requested one.
            // All items under that entitlement therefore share one count.
            LicenseItemHierarchy normalizedHierarchy = descriptor.normalizeHierarchy(applicableHierarchy.getSubtypes());

            // The amount is added first and then compared; on overflow it is taken back so the
            // stored count stays within the limit.
            long resultingAmount = incrementValueInCache(descriptor, normalizedHierarchy, amountToAdd);

            // Reaching the limit exactly is allowed. With max 10 and count 9, adding 1 gives 10
            // and is kept; adding 2 gives 11 and is rolled back.
            if (maxAllowedAmount < resultingAmount) {
                // not in range allowed by license rollback changes made in cache
                decrementValueInCache(descriptor, normalizedHierarchy, amountToAdd);
                return applicableEntitlement;
            }

        }

        // Null means the amount was accepted. This includes the case where no applicable
        // entitlement exists, so no limit is checked.
        return null;
    }

    /**
     * Returns the applicable maximum and the used amount, or null when no entitlement applies. The
     * used amount comes straight from the descriptor for the requested subtypes, not from the
     * count cache. subtypes must not be null.
     */
    public Pair<Long, Long> getMaxAndUsedAmount(LicenseItemType licenseItemType, String[] subtypes) {

        LicenseItemDescriptor descriptor = _descriptorFactory.getDescriptor(licenseItemType, subtypes);

        LicenseItemHierarchy hierarchy = descriptor.getHierarchy();

        Map<LicenseItemHierarchy, Entitlement> entitlements = getEntitlementsForType(hierarchy.getType());

        LicenseKeyValuePair<LicenseItemHierarchy, Entitlement> applicable =
            findApplicableByAmount(hierarchy, entitlements);

        if (applicable != null) {
            Entitlement applicableEntitlement = applicable.getValue();
            long maxAmount = applicableEntitlement.getMaxAmount();
            long usedAmount = descriptor.getAmount(Arrays.asList(subtypes));

            return new Pair<>(maxAmount, usedAmount);
        }

        return null;
    }

    public LicenseItemHierarchy getHierarchy(LicenseItemType licenseItemType, String... subtypes) {
        LicenseItemDescriptor descriptor = _descriptorFactory.getDescriptor(licenseItemType, subtypes);
        return descriptor.getHierarchy();
    }

    /**
     * After this, the next read of either cache reloads from the license or from the descriptors.
     */
    public void invalidateCaches() {
        _cachingService.clearCache(ENTILEMENTS_CACHE_NAME);
        _cachingService.clearCache(LICENSED_ITEMS_COUNT_CACHE_NAME);
    }

    /**
     * The mthod validates the license and returns a value representing whether it is licensed.
     * @return A value indicating if the license is valid.
     */
    public boolean isLicenseValid() {
        // Any Throwable while loading counts as an invalid license and is logged.
        try {
            License license = _licensingService.getLicense(false);

            return !license.isLicenseExpired();

        } catch (Throwable e) {
            LOG.error(e, "Could not load license.");

            return false;
        }
    }

    // endregion Public Methods

    // region Inner Methods

    // It is called from findApplicableByDate and findApplicableByAmount methods.
    List<LicenseItemHierarchy> getClosestHierarchies(LicenseItemHierarchy targetHierarchy,
        Iterable<LicenseItemHierarchy> entitlements) {
        // Only hierarchies with a positive howClose value are candidates. All those tied at the
        // highest value are returned, and the list is empty when none match.
        long closenessValue = 0;
        List<LicenseItemHierarchy> closestHierarchies = new ArrayList<>();
        for(LicenseItemHierarchy hierarchy: entitlements) {
            long currentClosenessValue = hierarchy.howClose(targetHierarchy);
            if (currentClosenessValue > 0) {
                if (currentClosenessValue > closenessValue) {
                    closenessValue = currentClosenessValue;
                    closestHierarchies.clear();
                    closestHierarchies.add(hierarchy);
                } else {
                    if (currentClosenessValue == closenessValue) {
                        closestHierarchies.add(hierarchy);
                    }
                }
            }
        }
        return closestHierarchies;
    }

    // It is called from getEntitlementMode
    Entitlement findApplicableByDate(LicenseItemHierarchy targetHierarchy,
        Map<LicenseItemHierarchy, Entitlement> entitlements) {
        Entitlement entitlement =  Entitlement.getNotDefinedEntitlement();
        if (entitlements != null) {
            Date currentDate = getCurrentDate();

            List<LicenseItemHierarchy> candidates = getClosestHierarchies(targetHierarchy, entitlements.keySet());
            if (CollectionUtils.isNotEmpty(candidates)) {
                // firstly take arbitrary candidate
                Entitlement closestEntitlement = entitlements.get(candidates.get(0));

                // The highest entitlement mode wins, and equal modes are decided by isLonger. The
                // first candidate is compared with itself, which changes nothing.
                for (LicenseItemHierarchy hierarchy:candidates) {
                    Entitlement currentEntitlement = entitlements.get(hierarchy);
                    int comparision = currentEntitlement.compareEntitlementMode(closestEntitlement);
                    if (comparision == 0) {
                        if (currentEntitlement.isLonger(closestEntitlement)) {
                            closestEntitlement = currentEntitlement;
                        }
                    } else {
                        if (comparision > 0) {
                            closestEntitlement = currentEntitlement;
                        }
                    }
                }
                // Expiry is checked against today's date truncated to the day.
                if (LicenseUtils.isExpired(closestEntitlement, currentDate)) {
                    closestEntitlement.setEntitlementMode(EntitlementMode.EXPIRED);
                }
                return closestEntitlement;
            }
        }
        return entitlement;
    }

    // It is called from tryAddAmount and getMaxAndUsedAmount
    LicenseKeyValuePair<LicenseItemHierarchy, Entitlement> findApplicableByAmount(LicenseItemHierarchy targetHierarchy,
            Map<LicenseItemHierarchy, Entitlement> entitlements) {
        if (entitlements == null) {
            return null;
        }
        LicenseItemHierarchy closestHierarchy = null;
        Date currentDate = getCurrentDate();
        // Only entitlements that are actual today and have a positive max amount qualify. The
        // largest max wins, and ties are decided by isLonger. If no candidate qualifies, null is
        // returned.
        List<LicenseItemHierarchy> candidates = getClosestHierarchies(targetHierarchy, entitlements.keySet());
        if (CollectionUtils.isNotEmpty(candidates)) {
            long maxAmount = 0L;
            for (LicenseItemHierarchy hierarchy:candidates) {
                if (LicenseUtils.isActual(entitlements.get(hierarchy), currentDate)) {
                    Entitlement currentEntitlement = entitlements.get(hierarchy);
                    long currentAmount = currentEntitlement.getMaxAmount();
                    if (currentAmount > 0) {
                        if (currentAmount > maxAmount) {
                            maxAmount = currentAmount;
                            closestHierarchy = hierarchy;
                        } else {
                            if (currentAmount == maxAmount) {
                                // closestHierarchy is non-null here: maxAmount can equal a
                                // positive currentAmount only after an earlier candidate was
                                // selected.
                                Entitlement closestEntitlement = entitlements.get(closestHierarchy);
                                if (currentEntitlement.isLonger(closestEntitlement)) {
                                    maxAmount = currentAmount;
                                    closestHierarchy = hierarchy;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (closestHierarchy != null) {
            return new LicenseKeyValuePair<LicenseItemHierarchy, Entitlement>(closestHierarchy,
                entitlements.get(closestHierarchy));
        }
        return null;
    }

    // It is called from tryAddAmount
    long incrementValueInCache(LicenseItemDescriptor key, LicenseItemHierarchy normalizedTarget, long amountToAdd) {

        String cacheKey = normalizedTarget.toString();

        synchronized(_cacheUpdateMonitor) {
            Long currentCount = (Long)_cachingService.getObject(LICENSED_ITEMS_COUNT_CACHE_NAME, cacheKey);

            // The count is reloaded from the descriptor when it is missing or older than 30 s. The
            // count and its load time are always written together.
            if (currentCount == null || needToUpdateCache(cacheKey)) {
                currentCount = key.getAmount(normalizedTarget.getSubtypes());
                long currentTime = _systemTimeService.getTimeMillis();
                _cachingService.putObject(LICENSED_ITEMS_COUNT_CACHE_NAME, cacheKey, currentCount);
                _cachingService.putObject(LICENSED_ITEMS_COUNT_CACHE_NAME, DB_COUNTS_LAST_UPDATE_TIME_PREFIX + cacheKey, currentTime);
            }
        }
        // amountToAdd is applied to the count as it stands, whether it was just reloaded or
        // already cached.
        return increment(cacheKey, amountToAdd);
    }

    long decrementValueInCache(LicenseItemDescriptor key, LicenseItemHierarchy normalizedTarget, long amount) {
        String cacheKey = normalizedTarget.toString();

        Long currentCount = (Long)_cachingService.getObject(LICENSED_ITEMS_COUNT_CACHE_NAME, cacheKey);
        // The count is also reloaded when the cached value is smaller than the amount, so the
        // subtraction cannot take it below zero. In that case the fresh count is returned as is,
        // with nothing subtracted.
        if (currentCount == null || needToUpdateCache(cacheKey) || currentCount.longValue() < amount) {
            currentCount = key.getAmount(normalizedTarget.getSubtypes());
            // NOTE: normally it means that data are out so
            // we need to update and cache current value
            long currentTime = _systemTimeService.getTimeMillis();
            _cachingService.putObject(LICENSED_ITEMS_COUNT_CACHE_NAME, cacheKey, currentCount);
            _cachingService.putObject(LICENSED_ITEMS_COUNT_CACHE_NAME, DB_COUNTS_LAST_UPDATE_TIME_PREFIX + cacheKey, currentTime);
            return currentCount.longValue();
        } else {
            return increment(cacheKey, -amount);
        }
    }


   /**
    * increments the current entitlements count in cache for the given cache key and entitlement by the given count.
    * @param key of the cache.
    * @param delta to increment by.
    * @return the new incremented value (count)
    */
   private long increment(String key, long delta) {

        // The key must already hold a Long; both callers make sure a count is cached before
        // calling.
        long result = 0;

        synchronized (_cacheUpdateMonitor) {

            Serializable value = _cachingService.getObject(LICENSED_ITEMS_COUNT_CACHE_NAME, key);

            result = ((Long)value) + delta;

            _cachingService.putObject(LICENSED_ITEMS_COUNT_CACHE_NAME, key, result);
        }

        return result;
    }

    Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> getAndCacheEntitlements() {

        License license = _licensingService.getLicense(false);

        Date currentDate = getCurrentDate();

        Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> entitlements = LicenseUtils.getEntitlements(license, currentDate);

        cacheEntitlements(entitlements);

        return entitlements;
    }

    void cacheEntitlements(Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> entitlements) {
        for (Map.Entry<LicenseItemType,Map<LicenseItemHierarchy,Entitlement>> entry: entitlements.entrySet()) {
            // The per-type map must be Serializable for the cache, or this cast throws
            // ClassCastException.
            _cachingService.putObject(ENTILEMENTS_CACHE_NAME, entry.getKey(), (Serializable)entry.getValue());
        }
    }

    List<Serializable> fetchEntitlementCacheEntires() {
        return _cachingService.getAllObjects(ENTILEMENTS_CACHE_NAME);
    }

    Map<LicenseItemHierarchy,Entitlement> getEntitlementsFromCache(LicenseItemType type) {
        return (Map<LicenseItemHierarchy,Entitlement>)_cachingService.getObject(ENTILEMENTS_CACHE_NAME, type);
    }

    Map<LicenseItemHierarchy,Entitlement> getEntitlementsForType(LicenseItemType type) {
        Map<LicenseItemHierarchy,Entitlement> entitlementsForType = getEntitlementsFromCache(type);
        if (entitlementsForType == null) {
            Map<LicenseItemType, Map<LicenseItemHierarchy, Entitlement>> entitlements = getAndCacheEntitlements();
            // This can still be null when the license has no entitlements for the type. Nothing is
            // cached for that type, so every such call reloads the license.
            entitlementsForType = entitlements.get(type);
        }
        return entitlementsForType;
    }

    // region Private Methods

    private boolean needToUpdateCache(String key) {

        // Returns true when no load time is stored or at least 30,000 ms have passed. A count
        // loaded at t=100,000 is stale from t=130,000.
        Long lastUpdateTime = (Long)_cachingService.getObject(LICENSED_ITEMS_COUNT_CACHE_NAME, DB_COUNTS_LAST_UPDATE_TIME_PREFIX + key);

        if (lastUpdateTime == null) {
            return true;
        }

        long currentTimeMs = _systemTimeService.getTimeMillis();
        long elementLifeTime = currentTimeMs - lastUpdateTime;
        if (elementLifeTime >= LICENSED_ITEMS_COUNT_ENTRY_TTL_MS) {
            return true;
        }

        return false;
    }

    private Date getCurrentDate() {
        // Truncated to the start of the day in the JVM's default time zone, so date checks work by
        // whole days; 15:42 becomes 00:00 of the same day.
        return DateUtils.truncate(_systemTimeService.getCurrentUtcDateTime().toDate(), Calendar.DAY_OF_MONTH);
    }
    // endregion Private Methods

    // endregion Inner Methods
}
