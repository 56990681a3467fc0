/*
 * Converts between a WorkDay (day of week with start and end time) and an availability item
 * holding a one-component iCalendar. fromWorkDay puts the day into a fixed reference week in the
 * given zone and repeats it weekly. toWorkDay reads the day and times back from the first
 * AVAILABLE's DTSTART and DTEND. Both sides depend on that layout: a calendar built another way
 * may not read back.
 */
package com.lorlarix.footprints.business.calendar.util;

import com.lorlarix.footprints.business.calendar.schedule.WorkDay;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;
import com.lorlarix.footprints.core.domain.business.calendar.util.ICalendarUtils;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.component.Available;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Converts work days to and from availability items. A work day is a VAVAILABILITY (spanning all
 * time) with one AVAILABLE recurring weekly on that day of the week (BYDAY), in the schedule's time zone.
 */
public final class WorkScheduleUtils {

    /**
     * A Monday; the AVAILABLE of each day starts in the week that follows it.
     */
    private static final LocalDate FIRST_WEEK_MONDAY = new LocalDate(2000, 1, 3);
    /**
     * PRODID written into every calendar fromWorkDay builds.
     */
    private static final String PRODUCT_ID = "-//footprints//work schedule//EN";

    private WorkScheduleUtils() {
    }

    /**
     * Fills the availability item from the work day (uid, type WEEK and the calendar).
     */
    public static AvailabilityItem fromWorkDay(WorkDay workDay, String timeZoneId, AvailabilityItem availability) {
        // Day 1 is Monday, so day 3 gives 2000-01-05, a Wednesday, and that date anchors DTSTART
        // and the BYDAY below.
        LocalDate day = FIRST_WEEK_MONDAY.plusDays(workDay.getDayOfWeek() - 1);
        LocalDateTime start = day.toLocalDateTime(workDay.getStartTime());
        LocalDateTime end = day.toLocalDateTime(workDay.getEndTime());
        // An end at or before the start means the work runs past midnight: 22:00–06:00 ends on the
        // next day, and equal times give 24 hours.
        if (!end.isAfter(start)) {
            end = end.plusDays(1);
        }

        Available available = new Available();
        // The AVAILABLE gets its own uid, derived from the work day uid so that it differs from
        // the VAVAILABILITY's.
        available.getProperties().add(new Uid(workDay.getUid() + "-available"));
        available.getProperties().add(new DtStamp());
        // Times are local to the schedule zone rather than UTC, so the weekly occurrences keep
        // their wall-clock hours.
        available.getProperties().add(new DtStart(toIcal(start, timeZoneId)));
        available.getProperties().add(new DtEnd(toIcal(end, timeZoneId)));
        // No until date and no count, so the rule repeats without end on the weekday of DTSTART.
        Recur weekly = new Recur(Recur.WEEKLY, null);
        weekly.getDayList().add(WeekDay.getWeekDay(day.toDateTimeAtStartOfDay().toGregorianCalendar()));
        available.getProperties().add(new RRule(weekly));

        // No DTSTART and no PRIORITY are set, so AvailabilityExpander treats it as spanning all
        // time with the lowest priority.
        VAvailability vAvailability = new VAvailability();
        vAvailability.getProperties().add(new Uid(workDay.getUid()));
        vAvailability.getAvailable().add(available);

        Calendar calendar = new Calendar();
        calendar.getProperties().add(new ProdId(PRODUCT_ID));
        calendar.getProperties().add(Version.VERSION_2_0);
        calendar.getComponents().add(vAvailability);

        // The item's uid and iCalendar uid both become the work day uid, the same as the
        // VAVAILABILITY uid.
        availability.setUid(workDay.getUid());
        availability.setIcalUid(workDay.getUid());
        availability.setType(WorkScheduleType.WEEK);
        availability.setAvailabilityCalendar(calendar);
        return availability;
    }

    /**
     * The work day of a WEEK availability item: its first AVAILABLE gives the day and the hours.
     */
    public static WorkDay toWorkDay(AvailabilityItem item) {
        // The item needs a VAVAILABILITY whose first AVAILABLE has both DTSTART and DTEND; any
        // further AVAILABLE components are ignored.
        VAvailability vAvailability = ICalendarUtils.getVAvailability(item.getAvailabilityCalendar());
        Available available = (Available) vAvailability.getAvailable().get(0);
        DateTime start = IcalDateTimeZoneUtils.convertToJodaDateTime(
            ((DateProperty) available.getProperty(Property.DTSTART)).getDate());
        DateTime end = IcalDateTimeZoneUtils.convertToJodaDateTime(
            ((DateProperty) available.getProperty(Property.DTEND)).getDate());
        // Only the end's time of day is kept, so an overnight day built as 22:00–06:00 reads back
        // as 22:00 and 06:00.
        WorkDay workDay = new WorkDay(start.getDayOfWeek(), start.toLocalTime(), end.toLocalTime());
        workDay.setUid(item.getUid());
        return workDay;
    }

    private static net.fortuna.ical4j.model.DateTime toIcal(LocalDateTime localDateTime, String timeZoneId) {
        // The local date-time is written out with the pattern and parsed again in the zone, which
        // makes it a zoned iCalendar date-time.
        return IcalDateTimeZoneUtils.getDateTimeInstance(localDateTime.toString(IcalDateTimeZoneUtils.DEFAULT_DATE_TIME_PATTERN), timeZoneId);
    }
}
