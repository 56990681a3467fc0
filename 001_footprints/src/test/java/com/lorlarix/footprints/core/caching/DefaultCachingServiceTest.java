/*
 * Checks a cache created through the Spring-wired caching service end to end. The test stores two
 * entries, waits past their lifetime and expects them gone, then deletes the cache and expects
 * reads to fail. It shows three rules of the service: a put stores a copy rather than the caller's
 * object, expired entries drop out of both reads and the size, and any call on a deleted cache
 * throws an error code.
 */
package com.lorlarix.footprints.core.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultCachingServiceTest {

    @Autowired
    private CachingService<Serializable, Serializable> _cachingService;

    @Test
    public void keepsTwoEntriesForTheirTimeToLiveThenDropsThemAndRefusesAMissingCache() throws InterruptedException {
        // The name is made unique with nanoTime, so a cache left by an earlier run in the same
        // context cannot clash with this one.
        final String name = "test-ttl-" + System.nanoTime();
        _cachingService.createCache(new CacheConfigurationInfo(name, CacheEvictionPolicy.LRU, 10, 1, 0,
                CacheTransactionMode.NON_TRANSACTIONAL));
        // A mutable StringBuilder is used on purpose: a String could not show whether the cache
        // kept the caller's object or a copy.
        final StringBuilder stored = new StringBuilder("one");
        _cachingService.putObject(name, "a", stored);
        _cachingService.putObject(name, "b", "two");
        // Clone on put: a change to the object after the put does not reach the cache.
        stored.append("-changed");
        // The value is compared through toString because StringBuilder does not override equals,
        // so comparing "one" with the builder itself would fail.
        assertEquals("one", _cachingService.getObject(name, "a").toString());
        assertEquals("two", _cachingService.getObject(name, "b"));
        assertEquals(2, _cachingService.getCacheSize(name));

        // Sleeps just over a minute, so this test is slow. The cache's configured lifetime must
        // end before this wait does for the asserts below to hold.
        Thread.sleep(61000L);
        assertFalse(_cachingService.containsKey(name, "a"));
        assertNull(_cachingService.getObject(name, "b"));
        // The size counts only live entries, so it falls to zero once both entries have expired.
        assertEquals(0, _cachingService.getCacheSize(name));

        _cachingService.deleteCache(name);
        assertFalse(_cachingService.doesCacheExist(name));
        // After deleteCache, a read does not return null; it must throw CachingServiceException
        // carrying NO_CACHE_FOUND.
        try {
            _cachingService.getObject(name, "a");
            fail("a missing cache must be refused");
        } catch (final CachingServiceException e) {
            assertTrue(e.getErrorCode() == CachingServiceErrorCode.NO_CACHE_FOUND);
        }
    }
}
