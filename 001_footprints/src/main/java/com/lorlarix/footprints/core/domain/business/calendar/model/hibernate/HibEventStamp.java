/*
 * Implements the event stamp by keeping a whole iCalendar calendar whose first VEVENT holds the
 * event data. Every accessor other than getEvent goes through getEvent and dereferences it. So
 * createCalendar, or setEventCalendar with a calendar holding a VEVENT, must come first. Setters
 * delete every property of their name with removeProperties before adding the new one, so a null
 * value clears the property and repeated calls leave one copy; attendees and display alarms are
 * only ever added. The display alarm methods act on the first VALARM whose ACTION is DISPLAY.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.ICalendarItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.Stamp;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

/**
 * The event stamp of a note. The event is a VEVENT in a calendar of its own, kept with the stamp.
 */
public class HibEventStamp extends HibStamp implements EventStamp {

    private static final long serialVersionUID = 1L;
    /**
     * PRODID of every calendar built by createCalendar.
     */
    private static final String PRODUCT_ID = "-//footprints//calendar//EN";
    /**
     * DESCRIPTION text of each alarm added by creatDisplayAlarm.
     */
    private static final String ALARM_DESCRIPTION = "Event Reminder";
    /**
     * Null until createCalendar or setEventCalendar runs; getEvent returns null until then.
     */
    private Calendar _eventCalendar;

    public Calendar getEventCalendar() {
        return _eventCalendar;
    }

    public void setEventCalendar(Calendar eventCalendar) {
        // Kept as given, so later edits through this stamp also change the caller's calendar
        // object.
        _eventCalendar = eventCalendar;
    }

    /**
     * A deep copy of the event calendar (null stays null).
     */
    public Calendar copyEventCalendar() {
        if (_eventCalendar == null) {
            return null;
        }
        try {
            // The copy constructor declares checked exceptions; they are rethrown unchecked so
            // callers need no handler.
            return new Calendar(_eventCalendar);
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy the event calendar", e);
        }
    }

    /**
     * The event stamp of the item, or null when it has none.
     */
    public static EventStamp getStamp(Item item) {
        // Stamps sit in a set, so if an item had several event stamps, which one comes back would
        // depend on the set's iteration order.
        for (Stamp stamp : item.getStamps()) {
            if (stamp instanceof EventStamp) {
                return (EventStamp) stamp;
            }
        }
        return null;
    }

    /**
     * Starts a new calendar holding one empty VEVENT whose UID is the item's iCalendar uid.
     */
    @Override
    public void createCalendar() {
        Calendar calendar = new Calendar();
        // PRODID and VERSION 2.0 are required calendar properties in iCalendar; CALSCALE states
        // the Gregorian calendar.
        calendar.getProperties().add(new ProdId(PRODUCT_ID));
        calendar.getProperties().add(Version.VERSION_2_0);
        calendar.getProperties().add(CalScale.GREGORIAN);
        VEvent event = new VEvent();
        String uid = null;
        // The VEVENT UID prefers the iCalendar uid and falls back to the item uid. A note with no
        // iCalendar uid and uid n1 gets UID n1, and a stamp without an item gets no UID.
        if (getItem() instanceof ICalendarItem) {
            uid = ((ICalendarItem) getItem()).getIcalUid();
        }
        if (uid == null && getItem() != null) {
            uid = getItem().getUid();
        }
        if (uid != null) {
            event.getProperties().add(new Uid(uid));
        }
        calendar.getComponents().add(event);
        // Replaces any previous calendar together with its properties and alarms.
        _eventCalendar = calendar;
    }

    @Override
    public VEvent getEvent() {
        // Takes the first VEVENT component; the result is null when there is no calendar or no
        // VEVENT in it.
        return _eventCalendar == null ? null : (VEvent) _eventCalendar.getComponents().getComponent(Component.VEVENT);
    }

    @Override
    public Date getStartDate() {
        DtStart dtStart = getEvent().getStartDate();
        // Gives a DateTime when DTSTART carries a time, and a plain Date for an all-day start.
        return dtStart == null ? null : dtStart.getDate();
    }

    @Override
    public void setStartDate(Date date) {
        // Deleting first keeps at most one DTSTART; a null date leaves none.
        removeProperties(Property.DTSTART);
        if (date != null) {
            getEvent().getProperties().add(new DtStart(date));
        }
    }

    /**
     * DTEND, or the start plus the DURATION when the event has no DTEND.
     */
    @Override
    public Date getEndDate() {
        // With true, a missing DTEND is derived from DTSTART plus DURATION; for example, a 10:00
        // start with PT1H gives 11:00.
        DtEnd dtEnd = getEvent().getEndDate(true);
        return dtEnd == null ? null : dtEnd.getDate();
    }

    /**
     * Sets DTEND; a DURATION the event had is dropped, as the two may not both be given.
     */
    @Override
    public void setEndDate(Date date) {
        // Without this, getDuration would keep returning the old DURATION, which it prefers to the
        // dates.
        removeProperties(Property.DURATION);
        removeProperties(Property.DTEND);
        if (date != null) {
            getEvent().getProperties().add(new DtEnd(date));
        }
    }

    /**
     * DURATION, or the time from start to end; null when the event has neither.
     */
    @Override
    public Dur getDuration() {
        Duration duration = getEvent().getDuration();
        if (duration != null) {
            return duration.getDuration();
        }
        // Derived case: DTSTART 09:00 and DTEND 10:30 with no DURATION give a Dur of 1 hour 30
        // minutes.
        Date start = getStartDate();
        Date end = getEndDate();
        if (start == null || end == null) {
            return null;
        }
        return new Dur(start, end);
    }

    @Override
    public String getLocation() {
        Property location = getEvent().getProperty(Property.LOCATION);
        return location == null ? null : location.getValue();
    }

    @Override
    public void setLocation(String location) {
        removeProperties(Property.LOCATION);
        if (location != null) {
            getEvent().getProperties().add(new Location(location));
        }
    }

    @Override
    public String getDescription() {
        Property description = getEvent().getProperty(Property.DESCRIPTION);
        return description == null ? null : description.getValue();
    }

    @Override
    public void setDescription(String description) {
        removeProperties(Property.DESCRIPTION);
        if (description != null) {
            getEvent().getProperties().add(new Description(description));
        }
    }

    @Override
    public List<Recur> getRecurrenceRules() {
        // A new list each call, so changing it leaves the event's rules untouched.
        List<Recur> rules = new ArrayList<Recur>();
        // The property list is untyped, hence the cast of each RRULE.
        for (Object rrule : getEvent().getProperties().getProperties(Property.RRULE)) {
            rules.add(((RRule) rrule).getRecur());
        }
        return rules;
    }

    /**
     * Replaces the recurrence rules by the given one; null leaves the event without rules.
     */
    @Override
    public void setRecurrenceRule(Recur recur) {
        // Only RRULEs are removed; RDATEs stay, so isRecurring can still be true after a null
        // rule.
        removeProperties(Property.RRULE);
        if (recur != null) {
            getEvent().getProperties().add(new RRule(recur));
        }
    }

    @Override
    public boolean isRecurring() {
        PropertyList properties = getEvent().getProperties();
        // Recurring means at least one RRULE or RDATE; EXDATEs alone do not count.
        return !properties.getProperties(Property.RRULE).isEmpty() || !properties.getProperties(Property.RDATE).isEmpty();
    }

    @Override
    public void addAttendee(String email, String name) {
        // The address is prefixed with mailto: without any check. URI.create throws
        // IllegalArgumentException for text that is not a valid URI, such as one containing a
        // space. Each call appends, so adding the same address twice gives two ATTENDEE
        // properties.
        Attendee attendee = new Attendee(URI.create("mailto:" + email));
        if (name != null) {
            // CN carries the display name and is left out when the name is null.
            attendee.getParameters().add(new Cn(name));
        }
        getEvent().getProperties().add(attendee);
    }

    @Override
    public void setIcalUid(String uid) {
        // Only the VEVENT's UID changes here; this method does not touch the item's own iCalendar
        // uid.
        removeProperties(Property.UID);
        if (uid != null) {
            getEvent().getProperties().add(new Uid(uid));
        }
    }

    /**
     * The trigger of the display alarm, or null when the event has no display alarm.
     */
    @Override
    public Trigger getDisplayAlarmTrigger() {
        VAlarm alarm = getDisplayAlarm();
        return alarm == null ? null : alarm.getTrigger();
    }

    /**
     * Sets the trigger of the display alarm; without a display alarm nothing changes.
     */
    @Override
    public void setDisplayAlarmTrigger(Trigger trigger) {
        VAlarm alarm = getDisplayAlarm();
        if (alarm == null) {
            return;
        }
        // The old TRIGGER is removed first; a null trigger leaves the alarm without one.
        Property old = alarm.getProperty(Property.TRIGGER);
        if (old != null) {
            alarm.getProperties().remove(old);
        }
        if (trigger != null) {
            alarm.getProperties().add(trigger);
        }
    }

    /**
     * Adds a display alarm that triggers at the start of the event.
     */
    @Override
    public void creatDisplayAlarm() {
        // A zero-duration trigger is relative to the event start, so the alarm fires when the
        // event starts. Each call adds another display alarm, and only the first one is seen by
        // the trigger methods.
        VAlarm alarm = new VAlarm(new Dur(0, 0, 0, 0));
        alarm.getProperties().add(Action.DISPLAY);
        alarm.getProperties().add(new Description(ALARM_DESCRIPTION));
        getEvent().getAlarms().add(alarm);
    }

    private VAlarm getDisplayAlarm() {
        for (Object component : getEvent().getAlarms()) {
            VAlarm alarm = (VAlarm) component;
            // Alarms with other actions, such as AUDIO or EMAIL, are skipped.
            if (Action.DISPLAY.equals(alarm.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void removeProperties(String name) {
        PropertyList properties = getEvent().getProperties();
        // Collects every property with the name, then removes them all in one call.
        properties.removeAll(properties.getProperties(name));
    }
}
