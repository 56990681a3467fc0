package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.core.TextUserType;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Types;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

import org.hibernate.HibernateException;

/**
 * Hibernate user type that stores an iCalendar object (the event of an event stamp, the
 * availability of an availability item) as its iCalendar text in a text column.
 */
public class ICalendarType extends TextUserType {

    @Override
    public int[] sqlTypes() {
        return new int[] { Types.CLOB };
    }

    @Override
    public Class<?> returnedClass() {
        return Calendar.class;
    }

    @Override
    protected String toText(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    protected Calendar fromText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new CalendarBuilder().build(new StringReader(text));
        } catch (IOException | ParserException e) {
            throw new HibernateException("cannot read the stored iCalendar text", e);
        }
    }
}
