package com.lorlarix.footprints.business.calendar.util;

import com.lorlarix.footprints.business.calendar.model.filter.EventStampFilter;
import com.lorlarix.footprints.business.calendar.model.filter.NoteItemFilter;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;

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
        eventFilter.setTimeRange(new Period(IcalDateTimeZoneUtils.getUtcDateTimeInstance(startDate),
            IcalDateTimeZoneUtils.getUtcDateTimeInstance(endDate)));
        NoteItemFilter filter = new NoteItemFilter();
        filter.getStampFilters().add(eventFilter);
        return filter;
    }
}
