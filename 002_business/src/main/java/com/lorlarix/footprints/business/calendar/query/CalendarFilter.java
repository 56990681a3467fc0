package com.lorlarix.footprints.business.calendar.query;

/**
 * A CalDAV calendar-query filter (RFC 4791 CALDAV:filter) handed to a CalendarQueryProcessor.
 */
public class CalendarFilter {
}
