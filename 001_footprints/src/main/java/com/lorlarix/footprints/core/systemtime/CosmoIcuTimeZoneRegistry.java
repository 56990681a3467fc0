package com.lorlarix.footprints.core.systemtime;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VTimeZone;

/**
 * iCal4j {@link TimeZoneRegistry} whose time zone definitions come from ICU's time zone data:
 * a zone not registered yet is written by ICU as a VTIMEZONE and parsed by iCal4j, then kept.
 */
public class CosmoIcuTimeZoneRegistry implements TimeZoneRegistry {

    private final Map<String, TimeZone> _timeZones = new ConcurrentHashMap<String, TimeZone>();

    @Override
    public void register(TimeZone timezone) {
        _timeZones.put(timezone.getID(), timezone);
    }

    @Override
    public void register(TimeZone timezone, boolean update) {
        if (update || !_timeZones.containsKey(timezone.getID())) {
            register(timezone);
        }
    }

    @Override
    public void clear() {
        _timeZones.clear();
    }

    /**
     * @return the zone, or null when ICU does not know the id
     */
    @Override
    public TimeZone getTimeZone(String id) {
        TimeZone timeZone = _timeZones.get(id);
        if (timeZone == null) {
            timeZone = loadFromIcu(id);
            if (timeZone != null) {
                _timeZones.put(id, timeZone);
            }
        }
        return timeZone;
    }

    private static TimeZone loadFromIcu(String id) {
        com.ibm.icu.util.VTimeZone icuZone = com.ibm.icu.util.VTimeZone.create(id);
        if (icuZone == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter();
            icuZone.write(writer);
            Calendar calendar = new CalendarBuilder().build(new StringReader(
                    "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//ICU//EN\r\n" + writer + "END:VCALENDAR\r\n"));
            VTimeZone vTimeZone = (VTimeZone) calendar.getComponent(Component.VTIMEZONE);
            return vTimeZone == null ? null : new TimeZone(vTimeZone);
        } catch (IOException | ParserException ex) {
            throw new IllegalStateException("Cannot read the ICU definition of time zone " + id, ex);
        }
    }
}
