/*
 * Represents the writable CALDAV:calendar-timezone property, whose text is the VCALENDAR passed
 * in, written as plain element text.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

/**
 * CALDAV:calendar-timezone: a VCALENDAR with one VTIMEZONE.
 */
public class CalendarTimezone extends StandardDavProperty {

    public CalendarTimezone(String text) {
        // Not protected, so a client may change the calendar's time zone.
        super(DavPropertyName.create("calendar-timezone", CaldavConstants.NAMESPACE_CALDAV), text, false);
    }
}
