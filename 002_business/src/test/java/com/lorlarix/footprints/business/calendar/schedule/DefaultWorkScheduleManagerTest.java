/*
 * Tests DefaultWorkScheduleManager without Spring, against schedules built in memory. Each
 * schedule is a HibScheduleCollectionItem whose availability items are made from WorkDay values by
 * WorkScheduleUtils.fromWorkDay. Each schedule is handed to the manager through a proxy
 * CachingService that answers getObject for a single uid. The manager is given its cache by
 * reflection because it is created with new, so nothing injects it.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.business.calendar.util.WorkScheduleUtils;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibAvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibScheduleCollectionItem;

import java.lang.reflect.Proxy;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class DefaultWorkScheduleManagerTest {

    private static final long HOUR = 60 * 60 * 1000L;

    /** A manager whose system-schedule cache holds "week": Monday to Friday, 9:00-17:00 Berlin. */
    private static DefaultWorkScheduleManager managerWithWorkWeek() {
        final HibScheduleCollectionItem schedule = new HibScheduleCollectionItem();
        schedule.setUid("week");
        // Days 1 to 5, which the helper's comment calls Monday to Friday, each from 9:00 to 17:00
        // Berlin time.
        for (int day = 1; day <= 5; day++) {
            WorkDay workDay = new WorkDay(day, new LocalTime(9, 0), new LocalTime(17, 0));
            workDay.setUid("day-" + day);
            // addParent ties each availability item to the schedule, and the manager reaches the
            // working hours through that schedule.
            WorkScheduleUtils.fromWorkDay(workDay, "Europe/Berlin", new HibAvailabilityItem()).addParent(schedule);
        }
        // The proxy returns the schedule only for getObject with "week" as its second argument.
        // Every other method call and every other key returns null.
        CachingService cache = (CachingService) Proxy.newProxyInstance(CachingService.class.getClassLoader(),
            new Class<?>[] { CachingService.class },
            (proxy, method, args) -> "getObject".equals(method.getName()) && "week".equals(args[1]) ? schedule : null);
        DefaultWorkScheduleManager manager = new DefaultWorkScheduleManager();
        // The private field is set by reflection because the manager is built with new instead of
        // by Spring.
        ReflectionTestUtils.setField(manager, "_cachingService", cache);
        return manager;
    }

    @Test
    public void businessTimeSkipsTheHoursOutsideTheWorkWeek() {
        DefaultWorkScheduleManager manager = managerWithWorkWeek();
        // 2024-01-08 is a Monday, and +01:00 is Berlin's winter offset, so these are local 15:00
        // and Tuesday 11:00.
        DateTime mondayAfternoon = new DateTime("2024-01-08T15:00:00+01:00");
        DateTime tuesdayMorning = new DateTime("2024-01-09T11:00:00+01:00");

        // Forward: 2 hours from 15:00 to 17:00, then 2 hours from Tuesday 9:00, giving 11:00.
        assertEquals(tuesdayMorning.getMillis(), manager.calculateEndDate("week", mondayAfternoon, 4 * HOUR).getMillis());
        // Backward from Tuesday 11:00: 2 hours back to 9:00, then the night is skipped, and 2
        // hours back from Monday 17:00 give 15:00.
        assertEquals(mondayAfternoon.getMillis(), manager.calculateStartDate("week", tuesdayMorning, 4 * HOUR).getMillis());
        // Only the 2 + 2 working hours count, not the 20 wall-clock hours between the two
        // instants.
        assertEquals(4 * HOUR, manager.calculateDuration("week", mondayAfternoon, tuesdayMorning));
    }

    @Test
    public void withoutScheduleEveryHourCounts() {
        // Saturday 2024-01-06 22:00 UTC, a time the work week would not count at all.
        DateTime start = new DateTime("2024-01-06T22:00:00Z");

        // "-1" is not the cached uid, so the cache returns null and the end is plain wall-clock
        // time: 4 hours later, 2024-01-07T02:00Z.
        assertEquals(start.plusHours(4).getMillis(), managerWithWorkWeek().calculateEndDate("-1", start, 4 * HOUR).getMillis());
    }

    /** A schedule whose week has no working hour gives no end date, at once. */
    @Test(timeout = 10000, expected = IllegalArgumentException.class)
    public void aWeekWithoutWorkingHoursHasNoEndDate() {
        // A schedule with no availability items at all. The timeout fails the test if the manager
        // keeps searching for working time instead of throwing.
        final HibScheduleCollectionItem schedule = new HibScheduleCollectionItem();
        schedule.setUid("idle");
        CachingService cache = (CachingService) Proxy.newProxyInstance(CachingService.class.getClassLoader(),
            new Class<?>[] { CachingService.class },
            (proxy, method, args) -> "getObject".equals(method.getName()) && "idle".equals(args[1]) ? schedule : null);
        DefaultWorkScheduleManager manager = new DefaultWorkScheduleManager();
        ReflectionTestUtils.setField(manager, "_cachingService", cache);

        // Monday 9:00 UTC with a 4-hour duration; the expected IllegalArgumentException is the
        // test's only pass condition.
        manager.calculateEndDate("idle", new DateTime("2024-01-08T09:00:00Z"), 4 * HOUR);
    }
}
