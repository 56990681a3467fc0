/*
 * Signals that an iCalendar uid is already in use within a collection. It carries two uids
 * supplied by the thrower, the one that was tested and the existing one, so callers can report or
 * resolve the clash.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.exception;

/**
 * The iCalendar uid is already used by another item of the collection.
 */
public class IcalUidInUseException extends ModelValidationException {

    private static final long serialVersionUID = 1L;
    private final String _testUid;
    private final String _existingUid;

    public IcalUidInUseException(String message, String testUid, String existingUid) {
        super(message);
        _testUid = testUid;
        _existingUid = existingUid;
    }

    public String getTestUid() {
        return _testUid;
    }

    public String getExistingUid() {
        return _existingUid;
    }
}
