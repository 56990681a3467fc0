/*
 * Service contract for looking up work schedules, by container or the system default, and for
 * moving a date forward or back by a duration in milliseconds under a schedule.
 */
package com.lorlarix.footprints.core.domain.business.calendar.schedule;

import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;

import org.joda.time.DateTime;

public interface WorkScheduleManagerDelegate {
  ScheduleCollectionItem getWorkScheduleForContainer(Long containerId);

  ScheduleCollectionItem getDefaultSystemWorkSchedule();

  DateTime calculateEndDate(String scheduleId, DateTime startDateTime, long milliseconds);

  DateTime calculateStartDate(String scheduleId, DateTime startDateTime, long milliseconds);
}
