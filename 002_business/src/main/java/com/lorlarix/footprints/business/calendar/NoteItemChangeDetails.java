package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;

import net.fortuna.ical4j.model.Date;

/**
 * What an appointment change handed to the post-processors: the appointment, whether the change
 * came from a PIM sync, whether the item itself was updated and the start date before the change.
 */
public class NoteItemChangeDetails {

    private NoteItem _appointment;
    private boolean _fromSynch;
    private boolean _updateItem;
    private Date _oldStartDate;

    public NoteItemChangeDetails() {
    }

    public NoteItemChangeDetails(NoteItem appointment, boolean fromSynch) {
        _appointment = appointment;
        _fromSynch = fromSynch;
    }

    public NoteItemChangeDetails(NoteItem appointment, boolean fromSynch, boolean updateItem) {
        this(appointment, fromSynch);
        _updateItem = updateItem;
    }

    public NoteItem getAppointment() {
        return _appointment;
    }

    public boolean isFromSynch() {
        return _fromSynch;
    }

    public boolean isUpdateItem() {
        return _updateItem;
    }

    public Date getOldStartDate() {
        return _oldStartDate;
    }

    public void setOldStartDate(Date oldStartDate) {
        _oldStartDate = oldStartDate;
    }
}
