package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type that stores an iCalendar object (the event of an event stamp, the
 * availability of an availability item) as its iCalendar text in a text column.
 */
public class ICalendarType implements UserType {

    @Override
    public int[] sqlTypes() {
        return new int[] { Types.CLOB };
    }

    @Override
    public Class<?> returnedClass() {
        return Calendar.class;
    }

    @Override
    public boolean equals(Object x, Object y) {
        return Objects.equals(toText(x), toText(y));
    }

    @Override
    public int hashCode(Object x) {
        return Objects.hashCode(toText(x));
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner)
            throws SQLException {
        return fromText(rs.getString(names[0]));
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session)
            throws SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, toText(value));
        }
    }

    @Override
    public Object deepCopy(Object value) {
        // A copy through the text form, so that changes to the entity's calendar are seen by the
        // dirty check.
        return fromText(toText(value));
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) {
        return toText(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return fromText((String) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return deepCopy(original);
    }

    private static String toText(Object value) {
        return value == null ? null : value.toString();
    }

    private static Calendar fromText(String text) {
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
