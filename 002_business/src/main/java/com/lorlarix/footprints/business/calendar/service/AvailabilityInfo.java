/*
 * Holds, for one user id, a sorted set of appointment notes and a list of periods when the user is
 * not available. It has no logic, and every property stays null until its setter is called.
 */
package com.lorlarix.footprints.business.calendar.service;

import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;

import java.util.SortedSet;

import net.fortuna.ical4j.model.PeriodList;

/**
 * A user's appointments and non-working periods in a time window.
 */
public class AvailabilityInfo {

    private Long _userId;
    /**
     * The setter keeps the caller's set itself, so its ordering and later changes to it carry
     * through.
     */
    private SortedSet<NoteItem> _appointments;
    private PeriodList _notAvailablePeriods;

    public Long getUserId() {
        return _userId;
    }

    public void setUserId(Long userId) {
        _userId = userId;
    }

    public SortedSet<NoteItem> getAppointments() {
        return _appointments;
    }

    public void setAppointments(SortedSet<NoteItem> appointments) {
        _appointments = appointments;
    }

    public PeriodList getNotAvailablePeriods() {
        return _notAvailablePeriods;
    }

    public void setNotAvailablePeriods(PeriodList notAvailablePeriods) {
        _notAvailablePeriods = notAvailablePeriods;
    }
}
