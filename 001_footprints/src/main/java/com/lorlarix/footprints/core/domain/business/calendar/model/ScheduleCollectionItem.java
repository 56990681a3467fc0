/*
 * Declares a work schedule collection: whether it is the default, its description, time zone id,
 * hours per work day, days per work week and the containers it is assigned to.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model;

import java.util.List;

/**
 * A work schedule: a collection of availability items with schedule settings.
 */
public interface ScheduleCollectionItem extends CollectionItem {

    boolean isDefault();

    void setDefault(boolean aDefault);

    String getDescription();

    void setDescription(String description);

    List<Long> getAssignedConatienrs();

    void assignToContainer(CollectionItem containerCalendar);

    String getTimeZoneId();

    void setTimeZoneId(String timeZoneId);

    long getHoursInWorkDay();

    void setHoursInWorkDay(Long hours);

    long getDaysInWorkWeek();

    void setDaysInWorkWeek(Long days);
}
