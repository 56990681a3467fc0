/*
 * Wraps iCalendar text as the protected CALDAV:calendar-data property, which the base class
 * serializes as the element's text content.
 */
package com.lorlarix.footprints.business.calendar.dav.caldav.property;

import com.lorlarix.footprints.business.calendar.dav.caldav.CaldavConstants;
import com.lorlarix.footprints.business.calendar.dav.property.StandardDavProperty;

import org.apache.jackrabbit.webdav.property.DavPropertyName;

/**
 * CALDAV:calendar-data: iCalendar text.
 */
public class CalendarData extends StandardDavProperty {

    public CalendarData(String calendarData) {
        // The name is created anew on each construction; the value is the iCalendar text exactly
        // as given.
        super(DavPropertyName.create("calendar-data", CaldavConstants.NAMESPACE_CALDAV), calendarData, true);
    }
}
