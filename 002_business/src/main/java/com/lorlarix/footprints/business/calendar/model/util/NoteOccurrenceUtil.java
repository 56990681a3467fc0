/*
 * Builds occurrences of recurring notes in memory. getNoteOccurrence first checks that the
 * master's event really has an instance starting at the requested time. The nested Occurrence then
 * copies the master's fields, takes the master's calendar data, strips the recurrence rules and
 * moves the start and end to that instance. The result is a HibNoteItem subclass, so it is handled
 * like any note, and getMasterNote links it back to its master.
 */
package com.lorlarix.footprints.business.calendar.model.util;

import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.ModificationUid;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteOccurrence;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibNoteItem;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;

import java.util.LinkedHashMap;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.component.VEvent;

/**
 * Builds the occurrences of recurring notes.
 */
public final class NoteOccurrenceUtil {

    private NoteOccurrenceUtil() {
    }

    /**
     * The occurrence of the master at the recurrence id, or null when the master's event does not
     * recur at that time. The occurrence is not stored: it carries the master's data, the uid
     * {@code <masterUid>::<recurrenceId>} and an event moved to the occurrence.
     */
    public static NoteOccurrence getNoteOccurrence(NoteItem master, Date recurrenceId) {
        EventStamp masterStamp = StampUtils.getEventStamp(master);
        // Without an event stamp or a start date there is no recurrence to test, so the result is
        // null.
        if (masterStamp == null || masterStamp.getStartDate() == null) {
            return null;
        }
        // A missing duration counts as zero, so such an occurrence ends at the instant it starts.
        Dur duration = masterStamp.getDuration() != null ? masterStamp.getDuration() : new Dur(0, 0, 0, 0);
        DateTime from = IcalDateTimeZoneUtils.getUtcDateTimeInstance(recurrenceId);
        // The window runs from the recurrence id to one second after it, which keeps the expansion
        // small; the exact-start check below decides the match.
        DateTime to = IcalDateTimeZoneUtils.getUtcDateTimeInstance(new java.util.Date(recurrenceId.getTime() + 1000));
        boolean found = false;
        for (Object period : masterStamp.getEvent().calculateRecurrenceSet(new Period(from, to))) {
            // Compares epoch milliseconds, so the recurrence id must name the instance's exact
            // start; other returned periods are ignored.
            if (((Period) period).getStart().getTime() == recurrenceId.getTime()) {
                found = true;
            }
        }
        if (!found) {
            return null;
        }
        return new Occurrence(master, recurrenceId, masterStamp, duration);
    }

    /**
     * One computed occurrence of a recurring note.
     */
    private static final class Occurrence extends HibNoteItem implements NoteOccurrence {

        private static final long serialVersionUID = 1L;
        private final NoteItem _masterNote;
        private final Date _occurrenceDate;

        Occurrence(NoteItem master, Date occurrenceDate, EventStamp masterStamp, Dur duration) {
            _masterNote = master;
            _occurrenceDate = occurrenceDate;
            // The uid joins the master's uid and the occurrence date through ModificationUid, so
            // each occurrence of one master gets its own uid.
            setUid(new ModificationUid(master.getUid(), occurrenceDate).toString());
            setIcalUid(master.getIcalUid());
            setName(master.getName());
            setDisplayName(master.getDisplayName());
            setOwner(master.getOwner());
            setBody(master.getBody());
            setInvitees(master.getInvitees());
            setSyncWithOutlook(master.isSyncWithOutlook());
            setPropagated(master.isPropagated());
            setEmailMe(master.isEmailMe());
            setEmailInvitees(master.isEmailInvitees());
            setClientCreationDate(master.getClientCreationDate());
            setClientModifiedDate(master.getClientModifiedDate());
            if (master instanceof HibItem) {
                // A new LinkedHashMap is built, so adding or removing entries on the occurrence
                // leaves the master's map unchanged. Only HibItem masters provide parent
                // relations.
                setParentRelations(new LinkedHashMap<>(((HibItem) master).getParentRelations()));
            }
            HibEventStamp stamp = new HibEventStamp();
            stamp.setItem(this);
            // The cast requires the master's stamp to be a HibEventStamp; any other EventStamp
            // throws ClassCastException here.
            stamp.setEventCalendar(((HibEventStamp) masterStamp).copyEventCalendar());
            VEvent event = stamp.getEvent();
            // Removing RRULE and, on the next line, RDATE makes the occurrence a single event that
            // does not recur itself.
            event.getProperties().removeAll(event.getProperties().getProperties(net.fortuna.ical4j.model.Property.RRULE));
            event.getProperties().removeAll(event.getProperties().getProperties(net.fortuna.ical4j.model.Property.RDATE));
            stamp.setStartDate(occurrenceDate);
            // The end is the occurrence start plus the master's duration: a 10:00 start with a
            // one-hour duration ends at 11:00, and with no duration it ends at 10:00.
            stamp.setEndDate(IcalDateTimeZoneUtils.getDateInstance(duration.getTime(occurrenceDate), occurrenceDate));
            // The stamp points to this item through setItem and is added to its stamps, so the
            // link runs both ways.
            getStamps().add(stamp);
        }

        @Override
        public NoteItem getMasterNote() {
            return _masterNote;
        }

        @Override
        public Date getOccurrenceDate() {
            return _occurrenceDate;
        }
    }
}
