/*
 * Computes a user's working time from availability items, as UTC period lists, and finds instants
 * reached by counting a given amount of that working time. Internally every period is a long[]
 * pair {start, end} of epoch milliseconds, treated as half-open. getAvailablePeriods and
 * getBusyPeriods go through expandAvailable, which expands each VAVAILABILITY and its AVAILABLE
 * components with spans and priorityRank. It then combines the results with normalise, union,
 * intersect and subtract, and toPeriodList turns the result back into ical4j periods.
 * findMatchingDate and findMatchingStartDate read a PeriodList back into intervals through
 * toIntervals. All members are static and no state is shared between calls.
 */
package com.lorlarix.footprints.business.calendar.service;

import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.util.ICalendarUtils;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.Priority;

import org.joda.time.DateTimeZone;

/**
 * Working time from work-schedule availability items (VAVAILABILITY, RFC 7953). Within the span of
 * a VAVAILABILITY the time is unavailable except for the periods of its AVAILABLE components; a
 * VAVAILABILITY of higher priority (1 highest, 0 = undefined = lowest) overrides those of lower
 * priority where their spans overlap; those of equal priority add up. Time no item speaks for is
 * unavailable. A VAVAILABILITY
 * without DTSTART spans all time, one without an end runs on from its start.
 */
public final class AvailabilityExpander {

    /**
     * Fixed-length units used only by convertDurToMilliseconds; a day is always 24 hours here,
     * whatever a time zone does on that day.
     */
    private static final long MS_PER_SECOND = 1000L;
    private static final long MS_PER_MINUTE = 60 * MS_PER_SECOND;
    private static final long MS_PER_HOUR = 60 * MS_PER_MINUTE;
    private static final long MS_PER_DAY = 24 * MS_PER_HOUR;
    private static final long MS_PER_WEEK = 7 * MS_PER_DAY;
    /**
     * Rank given to a missing or non-positive PRIORITY; it is above the levels 1 to 9 of RFC 5545,
     * so such items sort as the lowest priority.
     */
    private static final int UNDEFINED_PRIORITY_RANK = 10;

    private AvailabilityExpander() {
    }

    /**
     * The available periods (UTC, merged, in order) within the observed period.
     */
    public static PeriodList getAvailablePeriods(Collection<AvailabilityItem> items, Period period) {
        // expandAvailable already returns sorted, merged intervals clipped to the observed period,
        // so only the conversion to UTC periods is left.
        return toPeriodList(expandAvailable(items, period));
    }

    /**
     * The unavailable periods (UTC, merged, in order) within the observed period.
     */
    public static PeriodList getBusyPeriods(Collection<AvailabilityItem> items, Period period) {
        // Busy time is the observed period minus the available time: observed 08:00–18:00 with
        // available 09:00–12:00 and 13:00–17:00 gives 08:00–09:00, 12:00–13:00 and 17:00–18:00.
        List<long[]> whole = new ArrayList<long[]>();
        whole.add(new long[] { start(period), end(period) });
        return toPeriodList(subtract(whole, expandAvailable(items, period)));
    }

    /**
     * The instant reached after the given amount of available time, counted from the start of the
     * first available period. An offset that ends exactly at the end of a period gives that end.
     */
    public static org.joda.time.DateTime findMatchingDate(PeriodList availablePeriods, long offset) {
        // Walks the sorted intervals and uses up each one's length. With 09:00–12:00 and
        // 13:00–17:00 and an offset of 4 h, the first interval takes 3 h, leaving 1 h, and the
        // result is 14:00. An offset of 0 gives the first start.
        long remaining = offset;
        long last = 0;
        for (long[] interval : toIntervals(availablePeriods)) {
            long duration = interval[1] - interval[0];
            if (remaining <= duration) {
                return new org.joda.time.DateTime(interval[0] + remaining, DateTimeZone.UTC);
            }
            remaining -= duration;
            last = interval[1];
        }
        // With no periods at all, last is still 0, the epoch.
        throw new IllegalArgumentException("Available periods are shorter than " + offset + " ms, they end at " + last);
    }

    /**
     * The instant from which the given amount of available time runs up to the end of the last
     * available period (counted backwards).
     */
    public static org.joda.time.DateTime findMatchingStartDate(PeriodList availablePeriods, long offset) {
        // toIntervals returns a new list, so reversing it leaves the caller's PeriodList alone.
        List<long[]> intervals = toIntervals(availablePeriods);
        Collections.reverse(intervals);
        // Same walk as findMatchingDate, but from the end backwards: with 09:00–12:00 and
        // 13:00–17:00 and 5 h, the last interval takes 4 h and the result is 12:00 − 1 h = 11:00.
        long remaining = offset;
        for (long[] interval : intervals) {
            long duration = interval[1] - interval[0];
            if (remaining <= duration) {
                return new org.joda.time.DateTime(interval[1] - remaining, DateTimeZone.UTC);
            }
            remaining -= duration;
        }
        throw new IllegalArgumentException("Available periods are shorter than " + offset + " ms");
    }

    public static long convertDurToMilliseconds(Dur dur) {
        // Example: P1DT2H gives 86,400,000 + 7,200,000 = 93,600,000 ms; the parts are summed
        // unsigned and the sign is applied once at the end.
        long millis = dur.getWeeks() * MS_PER_WEEK + dur.getDays() * MS_PER_DAY + dur.getHours() * MS_PER_HOUR
            + dur.getMinutes() * MS_PER_MINUTE + dur.getSeconds() * MS_PER_SECOND;
        return dur.isNegative() ? -millis : millis;
    }

    /**
     * An item whose calendar yields no VAVAILABILITY is skipped; null or empty items leave nothing
     * available, so the whole observed period is busy.
     */
    private static List<long[]> expandAvailable(Collection<AvailabilityItem> items, Period period) {
        List<VAvailability> availabilities = new ArrayList<VAvailability>();
        if (items != null) {
            for (AvailabilityItem item : items) {
                VAvailability vAvailability = ICalendarUtils.getVAvailability(item.getAvailabilityCalendar());
                if (vAvailability != null) {
                    availabilities.add(vAvailability);
                }
            }
        }
        // lowest priority first, so that higher priorities are laid over them
        Collections.sort(availabilities, new Comparator<VAvailability>() {
            @Override
            public int compare(VAvailability a, VAvailability b) {
                // Reversed comparison puts larger ranks first; ranks 1, 10 and 5 sort as 10, 5, 1,
                // so the highest priority is laid last.
                return priorityRank(b) - priorityRank(a);
            }
        });
        // Holds the available time built from all groups of lower priority handled so far.
        List<long[]> available = new ArrayList<long[]>();
        int index = 0;
        while (index < availabilities.size()) {
            // components of equal priority are combined: their spans together, their free times together
            int rank = priorityRank(availabilities.get(index));
            List<long[]> spans = new ArrayList<long[]>();
            List<long[]> free = new ArrayList<long[]>();
            for (; index < availabilities.size() && priorityRank(availabilities.get(index)) == rank; index++) {
                VAvailability vAvailability = availabilities.get(index);
                List<long[]> componentSpans = spans(vAvailability, period);
                List<long[]> componentFree = new ArrayList<long[]>();
                for (Object component : vAvailability.getAvailable()) {
                    // Occurrences of each AVAILABLE within the observed period, including its
                    // recurrences.
                    for (Object occurrence : ((Component) component).calculateRecurrenceSet(period)) {
                        componentFree.add(new long[] { start((Period) occurrence), end((Period) occurrence) });
                    }
                }
                spans.addAll(componentSpans);
                // Free time is cut to the component's own span, so an AVAILABLE outside its
                // VAVAILABILITY adds nothing.
                free.addAll(intersect(componentFree, componentSpans));
            }
            // This group's spans first wipe out what lower groups made available there, then its
            // own free time is added. Example: lower available 08:00–18:00, this span 12:00–14:00
            // with free 12:00–13:00 gives 08:00–13:00 and 14:00–18:00.
            available = union(subtract(available, spans), free);
        }
        List<long[]> observed = new ArrayList<long[]>();
        // Occurrences can reach past the observed period, so the result is clipped to it.
        observed.add(new long[] { start(period), end(period) });
        return intersect(available, observed);
    }

    /**
     * Levels 1 to 9 keep their value as rank; a missing PRIORITY or a level of 0 or below gets
     * rank 10.
     */
    private static int priorityRank(VAvailability vAvailability) {
        Priority priority = (Priority) vAvailability.getProperty(Property.PRIORITY);
        if (priority == null || priority.getLevel() <= 0) {
            return UNDEFINED_PRIORITY_RANK;
        }
        return priority.getLevel();
    }

    /**
     * A VAVAILABILITY with DTSTART and either DTEND or DURATION spans its own occurrences in the
     * observed period. Any other one spans from its DTSTART, or from the period start when it has
     * none, to the period end.
     */
    private static List<long[]> spans(VAvailability vAvailability, Period period) {
        List<long[]> spans = new ArrayList<long[]>();
        DateProperty dtStart = (DateProperty) vAvailability.getProperty(Property.DTSTART);
        boolean bounded = vAvailability.getProperty(Property.DTEND) != null
            || vAvailability.getProperty(Property.DURATION) != null;
        if (dtStart != null && bounded) {
            for (Object occurrence : vAvailability.calculateRecurrenceSet(period)) {
                spans.add(new long[] { start((Period) occurrence), end((Period) occurrence) });
            }
            return normalise(spans);
        }
        // Example: a DTSTART before the period start is raised to the period start. A DTSTART at
        // or after the period end fails the check below and gives no span.
        long from = dtStart == null ? start(period) : Math.max(dtStart.getDate().getTime(), start(period));
        if (from < end(period)) {
            spans.add(new long[] { from, end(period) });
        }
        return spans;
    }

    private static long start(Period period) {
        return period.getStart().getTime();
    }

    private static long end(Period period) {
        return period.getEnd().getTime();
    }

    /**
     * Sorts and merges overlapping or touching intervals; empty ones are dropped.
     */
    static List<long[]> normalise(List<long[]> intervals) {
        List<long[]> sorted = new ArrayList<long[]>();
        for (long[] interval : intervals) {
            if (interval[0] < interval[1]) {
                sorted.add(new long[] { interval[0], interval[1] });
            }
        }
        Collections.sort(sorted, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        List<long[]> merged = new ArrayList<long[]>();
        for (long[] interval : sorted) {
            long[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && interval[0] <= last[1]) {
                last[1] = Math.max(last[1], interval[1]);
            } else {
                merged.add(interval);
            }
        }
        return merged;
    }

    /**
     * Concatenates both lists; normalise does the sorting and merging.
     */
    static List<long[]> union(List<long[]> a, List<long[]> b) {
        List<long[]> all = new ArrayList<long[]>(a);
        all.addAll(b);
        return normalise(all);
    }

    /**
     * Compares every pair of the two normalised lists and keeps each positive overlap: [1,5] with
     * [3,8] gives [3,5], while [1,3] with [3,8] gives nothing.
     */
    static List<long[]> intersect(List<long[]> a, List<long[]> b) {
        List<long[]> result = new ArrayList<long[]>();
        List<long[]> others = normalise(b);
        for (long[] x : normalise(a)) {
            for (long[] y : others) {
                long from = Math.max(x[0], y[0]);
                long to = Math.min(x[1], y[1]);
                if (from < to) {
                    result.add(new long[] { from, to });
                }
            }
        }
        return normalise(result);
    }

    /**
     * Each cut splits every interval it overlaps into the part before it and the part after it:
     * [1,10] minus [3,4] gives [1,3] and [4,10]. The pieces stay in order and never overlap, so no
     * final merge is needed.
     */
    static List<long[]> subtract(List<long[]> a, List<long[]> b) {
        List<long[]> result = normalise(a);
        for (long[] cut : normalise(b)) {
            List<long[]> next = new ArrayList<long[]>();
            for (long[] x : result) {
                // With half-open intervals, a cut that only touches an interval, such as [5,6]
                // against [1,5], leaves it whole.
                if (cut[1] <= x[0] || cut[0] >= x[1]) {
                    next.add(x);
                    continue;
                }
                if (x[0] < cut[0]) {
                    next.add(new long[] { x[0], cut[0] });
                }
                if (cut[1] < x[1]) {
                    next.add(new long[] { cut[1], x[1] });
                }
            }
            result = next;
        }
        return result;
    }

    /**
     * Normalising lets the findMatching methods accept periods in any order, overlapping or empty.
     */
    private static List<long[]> toIntervals(PeriodList periods) {
        List<long[]> intervals = new ArrayList<long[]>();
        for (Object period : periods) {
            intervals.add(new long[] { start((Period) period), end((Period) period) });
        }
        return normalise(intervals);
    }

    private static PeriodList toPeriodList(List<long[]> intervals) {
        // The true flag makes ical4j keep the list in UTC, matching the UTC instances added below.
        PeriodList periods = new PeriodList(true);
        for (long[] interval : intervals) {
            periods.add(new Period(IcalDateTimeZoneUtils.getUtcDateTimeInstance(new Date(interval[0])),
                IcalDateTimeZoneUtils.getUtcDateTimeInstance(new Date(interval[1]))));
        }
        return periods;
    }
}
