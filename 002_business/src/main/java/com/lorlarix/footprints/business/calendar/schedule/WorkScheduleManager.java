/*
 * Works with work schedules. It creates personal and system schedules and stores them with their
 * work week and container assignments, and it manages holidays and the default and per-container
 * schedules. It also does the availability and business-time arithmetic on them: end dates, start
 * dates and durations over working time. As a CalendarTimeZoneProvider, an implementation also
 * supplies time zones.
 */
package com.lorlarix.footprints.business.calendar.schedule;

import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.systemtime.CalendarTimeZoneProvider;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import net.fortuna.ical4j.model.PeriodList;
import org.joda.time.DateTime;

/**
 * Work schedules and the business-time calculations over them.
 */
public interface WorkScheduleManager extends CalendarTimeZoneProvider {

    ScheduleCollectionItem createPersonalWorkSchedule(HomeCollectionItem ownerCalendar, String timeZone);

    ScheduleCollectionItem createSystemWorkSchedule(ScheduleCollectionItem schedule, WorkWeek workWeek, List<Long> assignedContainers);

    /**
     * A single call takes the schedule uid, the new schedule, its work week and its container ids,
     * so all of them are stored together.
     */
    void persistWorkSchedule(String uid, ScheduleCollectionItem newSchedule, WorkWeek workWeek, List<Long> assignedContainers);

    AvailabilityItem addHoliday(String scheduleUid, AvailabilityItem availabilityItem);

    AvailabilityItem updateHoliday(AvailabilityItem availabilityItem);

    void removeHoliday(String scheduleUid, String holidayUid);

    void removeWorkSchedule(String uid);

    ScheduleCollectionItem changeDefaultSystemWorkSchedule(String defaultScheduleUid);

    ScheduleCollectionItem assignToContainer(String scheduleUid, Long containerId);

    ScheduleCollectionItem assignInitialScheduleToContainer(CollectionItem containerCalendar);

    void removeDefaultWorkScheduleFromContainer(Long containerId);

    Iterable<ScheduleCollectionItem> findAllSystemWorkSchedules();

    ScheduleCollectionItem getWorkSchedule(String scheduleUid);

    Set<AvailabilityItem> findWorkWeekAvailabilityItems(String scheduleUid);

    WorkWeek getWorkWeek(CollectionItem workSchedule);

    List<AvailabilityItem> findHolidays(String scheduleUid);

    AvailabilityItem getHoliday(String scheduleUid, String holidayUid);

    boolean isBusy(String scheduleUid);

    /**
     * Tests one instant; the overload without a time returns a boxed Boolean, so test that result
     * for null before unboxing it.
     */
    boolean isAvailable(String scheduleUid, DateTime when);

    Boolean isAvailable(String scheduleUid);

    /**
     * Three forms of end-date arithmetic: a single duration, days plus hours, or a time unit with
     * a decimal amount plus extra milliseconds.
     */
    DateTime calculateEndDate(String workScheduleUid, DateTime startDate, long duration);

    DateTime calculateEndDate(String scheduleUid, DateTime startDate, long days, long hours);

    DateTime calculateEndDate(String scheduleUid, DateTime startDate, String timeUnit, BigDecimal duration, long additionalTimeMs);

    /**
     * The counterpart of calculateEndDate with a single duration: it takes the end and returns the
     * start.
     */
    DateTime calculateStartDate(String workScheduleUid, DateTime endDate, long duration);

    long calculateDuration(String workScheduleUid, DateTime startDate, DateTime endDate);

    String getWorkScheduleUid(Long userId);

    ScheduleCollectionItem getWorkScheduleForContainer(Long containerId);

    ScheduleCollectionItem getDefaultSystemWorkSchedule();

    DateTime[] getWidestWorkDayBoundaries(Long userId, String timeZoneId);

    void updatePersonalScheduleTimeZone(Long userId, String newTimeZoneId);

    /**
     * Takes Joda DateTime bounds but returns an ical4j PeriodList, so the caller works with both
     * date libraries.
     */
    PeriodList findNotAvailablePeriods(String scheduleUid, DateTime start, DateTime end);

    String getWorkScheduleNameByUid(String uid);

    void requestUpdateOfDatamarts(ScheduleCollectionItem workSchedule);

    void updateSystemScheduleCache(ScheduleCollectionItem schedule);
}

