/*
 * Describes the event side of a note as one VEVENT: getters and setters for dates, duration,
 * location, description, recurrence, attendees, uid and a display alarm read and write its
 * properties.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model;

import java.util.List;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Trigger;

/**
 * The event part of a note: dates, location, recurrence, attendees and alarm, kept as a VEVENT.
 */
public interface EventStamp extends Stamp {

    VEvent getEvent();

    /**
     * In HibEventStamp the other accessors work on the VEVENT this builds, so it must run first
     * unless a calendar was set directly.
     */
    void createCalendar();

    Date getStartDate();

    void setStartDate(Date date);

    Date getEndDate();

    void setEndDate(Date date);

    Dur getDuration();

    String getLocation();

    void setLocation(String location);

    String getDescription();

    void setDescription(String description);

    List<Recur> getRecurrenceRules();

    void setRecurrenceRule(Recur recur);

    boolean isRecurring();

    void addAttendee(String email, String name);

    void setIcalUid(String uid);

    Trigger getDisplayAlarmTrigger();

    void setDisplayAlarmTrigger(Trigger trigger);

    void creatDisplayAlarm();
}
