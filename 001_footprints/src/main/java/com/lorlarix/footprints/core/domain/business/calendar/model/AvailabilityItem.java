package com.lorlarix.footprints.core.domain.business.calendar.model;

import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;

import net.fortuna.ical4j.model.Calendar;

/**
 * One entry of a work schedule (a work-week day or a holiday) held as a VAVAILABILITY calendar.
 */
public interface AvailabilityItem extends ICalendarItem {

    Calendar getAvailabilityCalendar();

    void setAvailabilityCalendar(Calendar calendar);

    WorkScheduleType getType();

    void setType(WorkScheduleType type);

    AvailabilityItem createSame(String uid);
}
