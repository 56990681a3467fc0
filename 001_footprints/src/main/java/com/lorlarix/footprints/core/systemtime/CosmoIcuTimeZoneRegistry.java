package com.lorlarix.footprints.core.systemtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VTimeZone;

/**
 * iCal4j {@link TimeZoneRegistry} whose time zone definitions come from ICU's time zone data:
 * a zone not registered yet is taken from {@link IcalDateTimeZoneUtils#getVTimeZone}, then kept.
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
     * @return the zone, or null when the id is not supported or ICU does not know it
     */
    @Override
    public TimeZone getTimeZone(String id) {
        TimeZone timeZone = _timeZones.get(id);
        if (timeZone == null) {
            VTimeZone vTimeZone = IcalDateTimeZoneUtils.getVTimeZone(id);
            if (vTimeZone != null) {
                timeZone = new TimeZone(vTimeZone);
                _timeZones.put(id, timeZone);
            }
        }
        return timeZone;
    }
}
