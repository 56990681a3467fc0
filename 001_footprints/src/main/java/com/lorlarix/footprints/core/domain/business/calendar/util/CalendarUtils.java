package com.lorlarix.footprints.core.domain.business.calendar.util;

import java.io.IOException;
import java.io.StringReader;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;

/**
 * Parsing of iCalendar text.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * Parses an iCalendar stream (a VCALENDAR).
     */
    public static Calendar parseCalendar(String calendar) throws ParserException, IOException {
        return new CalendarBuilder().build(new StringReader(calendar));
    }

    /**
     * Parses a single component (e.g. a VTIMEZONE) given without its VCALENDAR wrapper.
     */
    public static Component parseComponent(String component) throws ParserException, IOException {
        String text = "BEGIN:VCALENDAR\r\n" + component.trim() + "\r\nEND:VCALENDAR\r\n";
        Calendar calendar = parseCalendar(text);
        return calendar.getComponents().isEmpty() ? null : (Component) calendar.getComponents().get(0);
    }
}
