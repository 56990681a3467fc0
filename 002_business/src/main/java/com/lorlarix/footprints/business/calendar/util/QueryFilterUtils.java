package com.lorlarix.footprints.business.calendar.util;

import com.lorlarix.footprints.business.calendar.model.filter.EventStampFilter;
import com.lorlarix.footprints.business.calendar.model.filter.NoteItemFilter;

import net.fortuna.ical4j.model.Period;

import org.joda.time.DateTime;

/**
 * Builds the item filters of calendar queries.
 */
public final class QueryFilterUtils {

    private QueryFilterUtils() {
    }

    /**
     * A note filter for events in the time range, or null when either bound is missing.
     */
    public static NoteItemFilter createQueryFilter(DateTime startDate, DateTime endDate) {
        if (startDate == null || endDate == null) {
            return null;
        }
        EventStampFilter eventFilter = new EventStampFilter();
        eventFilter.setTimeRange(new Period(utc(startDate), utc(endDate)));
        NoteItemFilter filter = new NoteItemFilter();
        filter.getStampFilters().add(eventFilter);
        return filter;
    }

    private static net.fortuna.ical4j.model.DateTime utc(DateTime dateTime) {
        net.fortuna.ical4j.model.DateTime result = new net.fortuna.ical4j.model.DateTime(dateTime.getMillis());
        result.setUtc(true);
        return result;
    }
}
