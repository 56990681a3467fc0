package com.lorlarix.footprints.business.calendar;

import java.util.List;

/**
 * Runs after an appointment is created, updated or removed (mail, PIM push, record-date sync).
 * Returns warnings for the caller.
 */
public interface AppointmentPostProcessor {

    List<String> onPostCreate(NoteItemChangeDetails changeDetails);

    List<String> onPostUpdate(NoteItemChangeDetails changeDetails);

    void onPostRemove(NoteItemChangeDetails changeDetails);
}
