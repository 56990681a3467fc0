/*
 * Computes busy time for a calendar collection. freeBusyPeriods walks the collection's children
 * and keeps notes not marked inactive that have an event stamp with a start. For each, it adds
 * either the recurrence instances within the period or the single event's span when that overlaps
 * the period, then merges the result. The CalDAV filter and free-busy queries throw
 * UnsupportedOperationException.
 */
package com.lorlarix.footprints.business.calendar.query;

import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.ICalendarItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;

import java.util.Set;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.component.VFreeBusy;

import org.springframework.stereotype.Component;

/**
 * Busy time of calendar collections. The CalDAV queries (filterQuery, freeBusyQuery) serve the
 * CalDAV server, which this program does not have.
 */
@Component
public class DefaultCalendarQueryProcessor implements CalendarQueryProcessor {

    /**
     * Every method here except freeBusyPeriods throws, so callers can only rely on
     * freeBusyPeriods.
     */
    @Override
    public Set<ICalendarItem> filterQuery(CollectionItem collection, CalendarFilter queryFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean filterQuery(ICalendarItem calendar, CalendarFilter queryFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public VFreeBusy freeBusyQuery(CollectionItem collection, Period period) {
        throw new UnsupportedOperationException();
    }

    @Override
    public VFreeBusy freeBusyQuery(Long collectionId, Period period) {
        throw new UnsupportedOperationException();
    }

    @Override
    public VFreeBusy freeBusyQuery(ICalendarItem calendar, Period period) {
        throw new UnsupportedOperationException();
    }

    /**
     * The given busy periods plus the times within the period taken by the events (and the
     * occurrences of recurring events) of the collection's active notes, merged.
     */
    @Override
    public PeriodList freeBusyPeriods(CollectionItem collection, Period period, PeriodList busyPeriods) {
        // Passing true makes the PeriodList unioned, so periods added below combine rather than
        // sit side by side.
        PeriodList result = new PeriodList(true);
        // The given busy periods are kept as they are, so the result always contains them.
        result.addAll(busyPeriods);
        for (Item child : collection.getChildren()) {
            // A null active flag counts as active; only an explicit FALSE excludes a note.
            // Children that are not notes get no stamp and are skipped.
            EventStamp stamp = child instanceof NoteItem && !Boolean.FALSE.equals(child.getIsActive())
                ? StampUtils.getEventStamp(child) : null;
            if (stamp == null || stamp.getStartDate() == null) {
                continue;
            }
            if (stamp.isRecurring()) {
                // The expansion is limited to the period, so instances outside it are never added.
                result.addAll(stamp.getEvent().calculateRecurrenceSet(period));
            } else {
                DateTime start = IcalDateTimeZoneUtils.getUtcDateTimeInstance(stamp.getStartDate());
                DateTime end = IcalDateTimeZoneUtils.getUtcDateTimeInstance(
                    stamp.getEndDate() != null ? stamp.getEndDate() : start);
                // A strict overlap test: with a 9:00–10:00 period, an 8:00–9:00 event is left out,
                // while a zero-length event at 9:30 is kept.
                if (start.before(period.getEnd()) && end.after(period.getStart())) {
                    result.add(new Period(start, end));
                }
            }
        }
        // normalise merges overlapping periods; for example, 9:00–10:00 and 9:30–11:00 become
        // 9:00–11:00.
        return result.normalise();
    }
}
