package com.lorlarix.footprints.core.domain.business.calendar.util;

import java.util.Date;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryImpl;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.XProperty;

/**
 * Helpers to read and change the properties of iCalendar components.
 */
public final class ICalendarUtils {

    private ICalendarUtils() {
    }

    /**
     * The first VAVAILABILITY of the calendar, or null.
     */
    public static VAvailability getVAvailability(Calendar calendar) {
        return (VAvailability) calendar.getComponents().getComponent(Component.VAVAILABILITY);
    }

    /**
     * Sets (replaces) a property by name; a null value removes it. Known names (e.g. UID) get
     * their own property type, other names an x-property.
     */
    public static void setXProperty(String property, String value, Component comp) {
        Property prop = comp.getProperties().getProperty(property);
        if (prop != null) {
            comp.getProperties().remove(prop);
        }
        if (value != null) {
            Property newProp;
            try {
                newProp = PropertyFactoryImpl.getInstance().createProperty(property);
                newProp.setValue(value);
            } catch (Exception e) {
                newProp = new XProperty(property, value);
            }
            comp.getProperties().add(newProp);
        }
    }

    /**
     * Sets the DTSTAMP of the component to the given instant (UTC).
     */
    public static void setDtStamp(Date date, Component comp) {
        DtStamp dtStamp = (DtStamp) comp.getProperties().getProperty(Property.DTSTAMP);
        DateTime dateTime = DateUtil.getUtcDateTimeInstance(date);
        if (dtStamp == null) {
            comp.getProperties().add(new DtStamp(dateTime));
        } else {
            dtStamp.setDate(dateTime);
        }
    }
}
