package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * Marks a collection as a calendar.
 */
public interface CalendarCollectionStamp extends Stamp {

    String getDescription();

    void setDescription(String description);
}
