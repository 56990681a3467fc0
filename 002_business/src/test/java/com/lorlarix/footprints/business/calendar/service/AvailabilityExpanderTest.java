/*
 * Tests AvailabilityExpander's expansion of availability items into iCal4j periods, using a
 * Monday-to-Friday work week built from WorkDay values. One test checks that working hours land in
 * UTC according to the schedule's time zone and that busy periods are the rest of the range.
 * Another checks that a higher-priority day off removes a working day. A third checks that
 * WorkScheduleUtils converts a WorkDay to an availability item and back without loss.
 */
package com.lorlarix.footprints.business.calendar.service;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.business.calendar.schedule.WorkDay;
import com.lorlarix.footprints.business.calendar.util.WorkScheduleUtils;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibAvailabilityItem;

import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Priority;

import org.joda.time.LocalTime;
import org.junit.Test;

public class AvailabilityExpanderTest {

    /**
     * Berlin is UTC+1 in January, so 9:00-17:00 local comes out as 08:00Z-16:00Z in the
     * assertions.
     */
    private static final String TIME_ZONE = "Europe/Berlin";

    /** Monday to Friday, 9:00-17:00 Berlin time (UTC+1 in January). */
    private static List<AvailabilityItem> workWeek() {
        // Each call returns a new list, so the holiday test can append to it without touching the
        // other tests' input.
        List<AvailabilityItem> items = new ArrayList<AvailabilityItem>();
        for (int day = 1; day <= 5; day++) {
            WorkDay workDay = new WorkDay(day, new LocalTime(9, 0), new LocalTime(17, 0));
            workDay.setUid("day-" + day);
            items.add(WorkScheduleUtils.fromWorkDay(workDay, TIME_ZONE, new HibAvailabilityItem()));
        }
        return items;
    }

    /**
     * Strings such as "20240108T000000Z" are in iCalendar basic format, and the trailing Z makes
     * them UTC.
     */
    private static Period period(String start, String end) throws Exception {
        return new Period(new DateTime(start), new DateTime(end));
    }

    private static List<String> starts(PeriodList periods) {
        // Each period becomes "start/end" in the list's order, the form every assertion compares
        // against.
        List<String> starts = new ArrayList<String>();
        for (Object period : periods) {
            starts.add(((Period) period).getStart().toString() + "/" + ((Period) period).getEnd().toString());
        }
        return starts;
    }

    @Test
    public void workWeekIsAvailableDuringWorkingHoursOfTheScheduleTimeZone() throws Exception {
        // The range is Monday 2024-01-08 up to the next Monday, exclusive, so each of the five
        // weekdays gives one period.
        PeriodList available = AvailabilityExpander.getAvailablePeriods(workWeek(),
            period("20240108T000000Z", "20240115T000000Z"));

        assertEquals(5, available.size());
        // Monday 9:00 Berlin is 08:00Z; element 4 is Friday 2024-01-12.
        assertEquals("20240108T080000Z/20240108T160000Z", starts(available).get(0));
        assertEquals("20240112T080000Z/20240112T160000Z", starts(available).get(4));

        // Over a single Monday, the busy periods are the complement of the working hours: midnight
        // to 08:00Z and 16:00Z to the next midnight.
        PeriodList busy = AvailabilityExpander.getBusyPeriods(workWeek(), period("20240108T000000Z", "20240109T000000Z"));
        assertEquals("[20240108T000000Z/20240108T080000Z, 20240108T160000Z/20240109T000000Z]", starts(busy).toString());
    }

    @Test
    public void holidayOfHigherPriorityRemovesTheWorkingDay() throws Exception {
        List<AvailabilityItem> items = workWeek();
        // A VAVAILABILITY with no AVAILABLE sub-component covers its whole span, all of Wednesday
        // 2024-01-10 UTC, as unavailable. Priority 1 is the highest in iCalendar's 1-9 scale.
        VAvailability dayOff = new VAvailability();
        dayOff.getProperties().add(new DtStart(new DateTime("20240110T000000Z")));
        dayOff.getProperties().add(new DtEnd(new DateTime("20240111T000000Z")));
        dayOff.getProperties().add(new Priority(1));
        Calendar calendar = new Calendar();
        calendar.getComponents().add(dayOff);
        HibAvailabilityItem holiday = new HibAvailabilityItem();
        // The holiday is given as a whole calendar rather than built from a WorkDay, and is added
        // next to the five work days.
        holiday.setAvailabilityCalendar(calendar);
        items.add(holiday);

        PeriodList available = AvailabilityExpander.getAvailablePeriods(items,
            period("20240108T000000Z", "20240115T000000Z"));

        // Wednesday is gone, leaving Monday, Tuesday, Thursday and Friday, so index 2 is Thursday
        // 2024-01-11.
        assertEquals(4, available.size());
        assertEquals("20240111T080000Z/20240111T160000Z", starts(available).get(2));
    }

    @Test
    public void workDaySurvivesTheRoundTripThroughItsAvailabilityItem() {
        // Day 3 with minutes that are not whole hours, so both the day and the minute parts of the
        // times must survive the conversion.
        WorkDay workDay = new WorkDay(3, new LocalTime(8, 30), new LocalTime(16, 45));
        workDay.setUid("wednesday");

        WorkDay back = WorkScheduleUtils.toWorkDay(
            WorkScheduleUtils.fromWorkDay(workDay, TIME_ZONE, new HibAvailabilityItem()));

        assertEquals(3, back.getDayOfWeek());
        assertEquals(new LocalTime(8, 30), back.getStartTime());
        assertEquals(new LocalTime(16, 45), back.getEndTime());
        assertEquals("wednesday", back.getUid());
    }
}
