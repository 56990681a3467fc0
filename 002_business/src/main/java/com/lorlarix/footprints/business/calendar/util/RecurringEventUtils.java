package com.lorlarix.footprints.business.calendar.util;

import com.lorlarix.footprints.core.domain.business.calendar.model.ContentItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.ModificationUid;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fortuna.ical4j.model.Date;

/**
 * Occurrence uids and the modifications of recurring notes.
 */
public final class RecurringEventUtils {

    private RecurringEventUtils() {
    }

    public static boolean isOccurrence(String uid) {
        return uid != null && uid.indexOf(ModificationUid.RECURRENCEID_DELIMITER) > 0;
    }

    /**
     * Parses an occurrence uid; a malformed one fails with ModelValidationException.
     */
    public static ModificationUid getModificationUid(String uid) {
        return new ModificationUid(uid);
    }

    /**
     * When the start of a recurring master moved from oldStart, every modification is moved to
     * the same place in the series: its recurrence id (and so its uid) shifts by the same amount.
     * Returns the master and the shifted modifications to save, or null when nothing but the
     * master changes.
     */
    public static Set<ContentItem> findUpdatedOccurences(NoteItem master, Date oldStart) {
        EventStamp stamp = StampUtils.getEventStamp(master);
        if (stamp == null || stamp.getStartDate() == null || master.getModifications().isEmpty()) {
            return null;
        }
        long delta = stamp.getStartDate().getTime() - oldStart.getTime();
        if (delta == 0) {
            return null;
        }
        Set<ContentItem> updates = new LinkedHashSet<ContentItem>();
        updates.add(master);
        for (NoteItem mod : master.getModifications()) {
            if (!isOccurrence(mod.getUid())) {
                continue;
            }
            Date recurrenceId = new ModificationUid(mod.getUid()).getRecurrenceId();
            Date shifted = IcalDateTimeZoneUtils.getDateInstance(new java.util.Date(recurrenceId.getTime() + delta),
                recurrenceId);
            mod.setUid(new ModificationUid(master.getUid(), shifted).toString());
            updates.add(mod);
        }
        return updates;
    }
}
