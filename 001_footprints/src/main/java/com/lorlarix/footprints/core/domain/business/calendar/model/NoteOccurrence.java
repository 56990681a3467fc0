package com.lorlarix.footprints.core.domain.business.calendar.model;

import net.fortuna.ical4j.model.Date;

/**
 * One occurrence of a recurring note, computed from its master.
 */
public interface NoteOccurrence extends NoteItem {

    NoteItem getMasterNote();

    Date getOccurrenceDate();
}
