/*
 * Checks that IcalDateTimeZoneUtils.getIcalTimeZone turns a tz database ID into an ical4j zone
 * whose offset follows daylight saving, and gives null for an unknown ID or for null.
 */
package com.lorlarix.footprints.core.systemtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;

import net.fortuna.ical4j.model.TimeZone;

import org.junit.Test;

public class IcalDateTimeZoneUtilsTest {

    @Test
    public void resolvesSupportedZonesWithDaylightSavingAndRejectsUnknownOnes() {
        TimeZone newYork = IcalDateTimeZoneUtils.getIcalTimeZone("America/New_York");

        assertEquals("America/New_York", newYork.getID());
        // In mid-January New York is on UTC-5 and in mid-July on UTC-4, given here in
        // milliseconds; both instants are far from a clock change.
        assertEquals(-5 * 3600000, newYork.getOffset(Timestamp.valueOf("2024-01-15 12:00:00").getTime()));
        assertEquals(-4 * 3600000, newYork.getOffset(Timestamp.valueOf("2024-07-15 12:00:00").getTime()));
        assertNull(IcalDateTimeZoneUtils.getIcalTimeZone("Nowhere/Land"));
        assertNull(IcalDateTimeZoneUtils.getIcalTimeZone(null));
    }
}
