/*
 * Checks three things about the time service: the force-synced UTC time lies within a minute of
 * the local clock, and an alias id resolves to its canonical region. It also checks that an offset
 * override shifts getTimeMillis by that amount. The New York region is added through the DAO only
 * when the lookup finds none, so the test also runs on a database lacking that row.
 */
package com.lorlarix.footprints.core.systemtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.dataaccess.dao.TimeZoneRegionDao;
import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultSystemTimeServiceTest {

    /**
     * 60 * 60 * 1000 milliseconds.
     */
    private static final long ONE_HOUR = 3600000L;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private TimeZoneProvider _timeZoneProvider;

    @Autowired
    private TimeZoneRegionDao _timeZoneRegionDao;

    @Test
    public void answersInUtcAndInARegionsZoneAndFollowsTheOffsetOverride() {
        final DateTime utc = _systemTimeService.getCurrentUtcDateTimeForceSync();
        assertEquals(DateTimeZone.UTC, utc.getZone());
        // A 60-second margin allows for any gap between the service's clock and the local one.
        assertTrue(Math.abs(utc.getMillis() - System.currentTimeMillis()) < 60000L);

        if (_timeZoneProvider.getTimeZoneRegionForTimeZoneId("America/New_York", true) == null) {
            final TimeZoneRegion region = new TimeZoneRegion();
            region.setName("America/New_York");
            region.setAbbreviation("EST");
            _timeZoneRegionDao.add(region);
        }
        // An alias resolves to the region of its canonical id.
        final TimeZoneRegion region = _timeZoneProvider.getTimeZoneRegionForTimeZoneId("US/Eastern", false);
        // The null-safe comparison makes a missing region fail as an assertion here, not as a
        // NullPointerException on the next line.
        assertEquals("America/New_York", region == null ? null : region.getName());
        final DateTime newYork = _systemTimeService.getCurrentUtcDateTime().withZone(DateTimeZone.forID(region.getName()));
        // The region's zone and the canonical zone give the same offset at that instant.
        assertEquals(DateTimeZone.forID("America/New_York").getOffset(newYork.getMillis()), newYork.getZone().getOffset(newYork.getMillis()));

        _systemTimeService.setTimeOffsetOverrideMillis(Long.valueOf(ONE_HOUR));
        try {
            final long shifted = _systemTimeService.getTimeMillis() - System.currentTimeMillis();
            // With the one-hour override, the shift must lie strictly between 3,540,000 and
            // 3,660,000 ms.
            assertTrue(shifted > ONE_HOUR - 60000L && shifted < ONE_HOUR + 60000L);
        } finally {
            // Resetting in finally keeps the override from outliving the test, even when the
            // assertion fails.
            _systemTimeService.setTimeOffsetOverrideMillis(null);
        }
    }
}
