package com.lorlarix.footprints.business.calendar.icalendar;

/**
 * Adjusts the iCalendar data exchanged with particular DAV clients to what each client accepts.
 */
public class ICalendarClientFilterManager {
}
