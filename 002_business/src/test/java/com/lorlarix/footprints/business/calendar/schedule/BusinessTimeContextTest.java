/*
 * Checks against the server's full Spring context that the autowired work-schedule manager counts
 * only working time of the "system-work-schedule" schedule. It checks both directions: an end date
 * from a start plus a working duration, and the working duration between two instants.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Business time through the started server's work-schedule manager over the seeded built-in work week
 * (Monday to Friday, 9:00-17:00 UTC).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class BusinessTimeContextTest {

    /**
     * One hour in milliseconds, the unit the manager takes for durations and returns from
     * calculateDuration.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Test
    public void fourWorkHoursFromFridayAfternoonEndOnMondayMorning() {
        // 2030-01-04 is a Friday and 2030-01-07 the following Monday.
        DateTime fridayAfternoon = new DateTime("2030-01-04T15:00:00Z");
        DateTime mondayMorning = new DateTime("2030-01-07T11:00:00Z");

        // 4 working hours from Friday 15:00 are 2 hours up to 17:00, the weekend skipped, then 2
        // hours from Monday 9:00, ending at 11:00. Instants are compared as milliseconds, so the
        // zone of the returned DateTime does not matter.
        assertEquals(mondayMorning.getMillis(), _workScheduleManager.calculateEndDate("system-work-schedule", fridayAfternoon, 4 * HOUR).getMillis());
        // The reverse measure over the same span has to give back the same 4 hours, not the 68
        // wall-clock hours between the two instants.
        assertEquals(4 * HOUR, _workScheduleManager.calculateDuration("system-work-schedule", fridayAfternoon, mondayMorning));
    }
}
