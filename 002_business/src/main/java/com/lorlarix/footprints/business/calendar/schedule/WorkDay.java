package com.lorlarix.footprints.business.calendar.schedule;

import org.joda.time.LocalTime;

/**
 * One working day of a work week: the day of the week (ISO, 1 = Monday) and the working hours in
 * the schedule's time zone. An end not after the start runs to that time on the next day.
 */
public class WorkDay {

    private String _uid;
    private int _dayOfWeek;
    private LocalTime _startTime;
    private LocalTime _endTime;

    public WorkDay() {
    }

    public WorkDay(int dayOfWeek, LocalTime startTime, LocalTime endTime) {
        _dayOfWeek = dayOfWeek;
        _startTime = startTime;
        _endTime = endTime;
    }

    public String getUid() {
        return _uid;
    }

    public void setUid(String uid) {
        _uid = uid;
    }

    public int getDayOfWeek() {
        return _dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        _dayOfWeek = dayOfWeek;
    }

    public LocalTime getStartTime() {
        return _startTime;
    }

    public void setStartTime(LocalTime startTime) {
        _startTime = startTime;
    }

    public LocalTime getEndTime() {
        return _endTime;
    }

    public void setEndTime(LocalTime endTime) {
        _endTime = endTime;
    }
}
