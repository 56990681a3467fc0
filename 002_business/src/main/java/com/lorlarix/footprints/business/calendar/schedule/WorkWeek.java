/*
 * Holds a work schedule's working days in insertion order. getWorkDays returns the list itself, so
 * days appended through add and changes made through that list show in both.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * The working days of a work schedule.
 */
public class WorkWeek {

    private final List<WorkDay> _workDays = new ArrayList<WorkDay>();

    public void add(WorkDay workDay) {
        _workDays.add(workDay);
    }

    public List<WorkDay> getWorkDays() {
        return _workDays;
    }
}
