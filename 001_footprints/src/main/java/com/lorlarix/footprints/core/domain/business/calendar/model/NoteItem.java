package com.lorlarix.footprints.core.domain.business.calendar.model;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * An appointment (note) with its event stamp, invitees and recurrence modifications.
 */
public interface NoteItem extends ICalendarItem {

    String getBody();

    void setBody(String body);

    NoteItem getModifies();

    void setModifies(NoteItem modifies);

    Set<NoteItem> getModifications();

    void addModification(NoteItem mod);

    void removeModification(NoteItem mod);

    /**
     * The user ids the appointment is to be shared with (as set by the editor of the appointment).
     */
    Set<Long> getInvitees();

    void setInvitees(Set<Long> invitees);

    /**
     * The owners of the calendars the note is in as an invitee.
     */
    List<Long> findInvitees();

    boolean isEmailMe();

    boolean isEmailInvitees();

    /**
     * True for an appointment of a workspace calendar (one that records can link to).
     */
    boolean isPropagated();

    boolean isSyncWithOutlook();

    void setSyncWithOutlook(boolean syncWithOutlook);

    DateTime getClientCreationDate();

    void setClientCreationDate(DateTime clientCreationDate);

    DateTime getClientModifiedDate();

    void setClientModifiedDate(DateTime clientModifiedDate);
}
