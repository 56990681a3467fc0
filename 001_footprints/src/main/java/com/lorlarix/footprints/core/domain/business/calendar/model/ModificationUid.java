/*
 * Holds the uid of one occurrence of a recurring note as a parent uid plus a recurrence id. It is
 * built either from the two parts or by parsing their joined text. toString gives the joined form,
 * and equals and hashCode both work on that string.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model;

import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;

import java.text.ParseException;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;

/**
 * The uid of one occurrence (or modification) of a recurring note: the master's uid and the
 * recurrence id, written as {@code <parentUid>::<recurrenceId>}.
 */
public final class ModificationUid {

    public static final String RECURRENCEID_DELIMITER = "::";

    private final String _parentUid;
    private final Date _recurrenceId;

    public ModificationUid(String parentUid, Date recurrenceId) {
        _parentUid = parentUid;
        _recurrenceId = recurrenceId;
    }

    /**
     * Parses a modification uid; a malformed one fails with ModelValidationException.
     */
    public ModificationUid(String modUid) {
        int index = modUid == null ? -1 : modUid.indexOf(RECURRENCEID_DELIMITER);
        // index <= 0 rejects three cases: a null uid, a uid without the delimiter (-1), and a uid
        // that starts with it (0), which would leave an empty parent uid.
        if (index <= 0) {
            throw new ModelValidationException("invalid modification uid " + modUid);
        }
        _parentUid = modUid.substring(0, index);
        String recurrenceId = modUid.substring(index + RECURRENCEID_DELIMITER.length());
        try {
            // A 'T' in the recurrence id makes it a date-time value; without one it is read as a
            // date only.
            _recurrenceId = recurrenceId.indexOf('T') >= 0 ? new DateTime(recurrenceId) : new Date(recurrenceId);
        } catch (ParseException e) {
            throw new ModelValidationException("invalid recurrence id in modification uid " + modUid);
        }
    }

    public String getParentUid() {
        return _parentUid;
    }

    public Date getRecurrenceId() {
        return _recurrenceId;
    }

    @Override
    public String toString() {
        return _parentUid + RECURRENCEID_DELIMITER + _recurrenceId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two uids are equal when their joined strings match, so the recurrence ids are compared
        // by their text, not by value.
        return obj instanceof ModificationUid && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
