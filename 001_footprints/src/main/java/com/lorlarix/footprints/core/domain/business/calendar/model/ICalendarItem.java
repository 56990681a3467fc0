package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * Content that carries an iCalendar uid.
 */
public interface ICalendarItem extends ContentItem {

    String getIcalUid();

    void setIcalUid(String icalUid);
}
