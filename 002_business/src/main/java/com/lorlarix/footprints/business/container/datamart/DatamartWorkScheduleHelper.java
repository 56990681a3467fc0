/*
 * Builds reporting-datamart schedule data for one container. It resolves the container's work
 * schedule, or the system default when the container has none, and makes sure a time zone region
 * exists with an hour-by-hour UTC-to-local mapping. It then expands the weekly availability shifts
 * into concrete work periods across the time dimension's padded date range, cuts holidays out of
 * those periods and finally runs a database post-load check. loadScheduleData drives this sequence
 * and stores the date range and schema names in instance fields that the private helpers read, so
 * those helpers depend on it having run first. Instants are stored as calendars alongside
 * formatted UTC (and, for hour rows, local) text.
 */
package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.dao.ReportingScheduleDao;
import com.lorlarix.footprints.core.dataaccess.dao.ScheduleActualPeriodDao;
import com.lorlarix.footprints.core.dataaccess.dao.TimeZoneLocalHourDao;
import com.lorlarix.footprints.core.dataaccess.dao.TimeZoneRegionDao;
import com.lorlarix.footprints.core.domain.business.ReportingSchedule;
import com.lorlarix.footprints.core.domain.business.ScheduleActualPeriod;
import com.lorlarix.footprints.core.domain.business.TimeDimension;
import com.lorlarix.footprints.core.domain.business.TimeZoneLocalHour;
import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.RRule;

import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed component; _beginDate, _endDate, _defaultCatalogName and _defaultSchemaName are
 * overwritten at the start of every loadScheduleData call and read by the helpers during that
 * call.
 */
@Component
public class DatamartWorkScheduleHelper {

    /**
     * Pause, in milliseconds, before loadScheduleData reads the time dimension bounds.
     */
    private static final int SLEEP_TIME = 1000; // milliseconds
    private static final long HOUR_IN_MILLISECONDS = 60 * 60 * 1000; // 1 hour
    // in ms

    private static final int MILLISECONDS_IN_A_MINUTE = 60 * 1000;
    /**
     * Step added to both ends of a shift to produce its next weekly occurrence.
     */
    private static final int DAYS_IN_A_WEEK = 7;
    /**
     * Pause, in milliseconds, before the post-load stored procedure is called.
     */
    private static final int POST_LOAD_SLEEP_TIME = 5000;

    /**
     * Rows buffered per insertBatch call; both generation loops flush when their running count
     * reaches a multiple of this and send any remainder after the loop.
     */
    private static final long INSERT_BATCH_SIZE = 10000;

    /**
     * Hours subtracted from the earliest and added to the latest time-dimension hour, widening the
     * generated range by 25 hours on each side.
     */
    private static final int TIME_DIM_PADDING = 25;

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private TimeZoneRegionDao _defaultTimeZoneRegionDao;

    @Autowired
    private TimeZoneLocalHourDao _defaultTimeZoneLocalHourDao;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private ReportingScheduleDao _defaultReportingScheduleDao;

    @Autowired
    private ScheduleActualPeriodDao _defaultScheduleActualPeriodDao;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private SystemTimeService _systemTimeService;

    /**
     * Padded range bounds; hour rows and weekly periods are produced only while their end instant
     * lies strictly before _endDate.
     */
    private Date _beginDate;
    private Date _endDate;

    /**
     * The catalog name is passed to the stored procedure call, while _defaultSchemaName prefixes
     * every native SQL table name in this class.
     */
    private String _defaultCatalogName;
    private String _defaultSchemaName;

    /**
     * With propagation NOT_SUPPORTED, Spring suspends any caller transaction for the duration of
     * this method.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void loadScheduleData(final Long containerId) {
        // containerId must be non-null, since toString on null throws before any work starts.
        LOG.debug("Rebuilding schedule data for container id {0}.", containerId.toString());

        // Brief pause before reading the time dimension.
        SleepUtils.idleMilliseconds(SLEEP_TIME);

        // Determine the date range for the translation.

        _beginDate = getTimeDimensionBeginDate().getTime();
        // Both bounds come from the time dimension; if a query returns no row, get(0) throws and
        // nothing is loaded.
        _endDate = getTimeDimensionEndDate().getTime();

        _defaultCatalogName = _dataAccessService.getDefaultCatalogName();

        _defaultSchemaName = _dataAccessService.getDefaultSchemaName();

        // When the data source reports no schema name, the catalog name is used as the table
        // prefix instead.
        if (_defaultSchemaName == null) {
            _defaultSchemaName = _defaultCatalogName;
        }

        // The order from here matters: the region must exist before its hour rows and the
        // reporting schedule update, and the work periods must be written before the post-load
        // calculation reads them.
        final ScheduleCollectionItem calendarSchedule = getDefaultWorkspaceCalendar(containerId);

        final TimeZone scheduleTimeZone = getTimeZoneForId(calendarSchedule.getTimeZoneId());

        // The region is found or created by the resolved zone's ID, so an unsupported calendar
        // zone ID ends up on the UTC region.
        final TimeZoneRegion scheduleTimeZoneRegion = createTimeZoneRegionAndPersist(scheduleTimeZone);

        populateTimeZoneData(scheduleTimeZoneRegion);

        // Returns the reporting schedule id used both to key the work periods and as the stored
        // procedure's schedule parameter.
        final long reportingScheduleId = setReportingScheduleTimeZoneRegionForCalendar(calendarSchedule);

        populateScheduleActualPeriods(reportingScheduleId, scheduleTimeZoneRegion, calendarSchedule.getUid());

        executePostLoadCalculations(reportingScheduleId, scheduleTimeZoneRegion.getId());

    }

    /**
     * Resolves the same schedule as loadScheduleData but converts its zone ID through Joda; unlike
     * getTimeZoneForId there is no UTC fallback, and Joda's forID rejects an unknown ID with
     * IllegalArgumentException.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public DateTimeZone getDefaultWorkspaceScheduleTimeZone(final Long containerId) {

        final ScheduleCollectionItem calendarSchedule = getDefaultWorkspaceCalendar(containerId);

        return DateTimeZone.forID(calendarSchedule.getTimeZoneId());

    }

    /**
     * Earliest local hour in the time dimension minus TIME_DIM_PADDING hours. The current UTC time
     * only supplies a Gregorian calendar instance; its value is replaced straight away.
     */
    private Calendar getTimeDimensionBeginDate() {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setMaxQueryResults(1);

        final List<TimeDimension> timeDimList = _dataAccessService.executeNamedQuery("TimeDimension.getMinDateHourLocal",
                criteria);

        final Calendar timeDimensionBeginCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();
        timeDimensionBeginCalendar.setTimeInMillis(timeDimList.get(0).getDateHourLocal().getTimeInMillis());
        // getTime forces the calendar to recompute its fields from the new instant before the hour
        // arithmetic.
        timeDimensionBeginCalendar.getTime();
        // Example: an earliest hour of 00:00 on a day gives a begin of 23:00 two days earlier.
        timeDimensionBeginCalendar.add(Calendar.HOUR, -TIME_DIM_PADDING);
        timeDimensionBeginCalendar.getTime();
        return timeDimensionBeginCalendar;
    }

    /**
     * Mirror of the begin date: latest local hour plus TIME_DIM_PADDING hours, so a latest hour of
     * 23:00 becomes 00:00 two days later.
     */
    private Calendar getTimeDimensionEndDate() {

        final QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setMaxQueryResults(1);

        final List<TimeDimension> timeDimList = _dataAccessService.executeNamedQuery("TimeDimension.getMaxDateHourLocal",
                criteria);

        final Calendar timeDimensionEndCalendar = _systemTimeService.getCurrentUtcDateTime().toGregorianCalendar();
        timeDimensionEndCalendar.setTimeInMillis(timeDimList.get(0).getDateHourLocal().getTimeInMillis());
        timeDimensionEndCalendar.getTime();
        timeDimensionEndCalendar.add(Calendar.HOUR, TIME_DIM_PADDING);
        timeDimensionEndCalendar.getTime();
        return timeDimensionEndCalendar;
    }

    /**
     * Counts time_dim rows with a native query; any result other than exactly one row yields 0,
     * and the count cell is parsed from its text, so whatever numeric type the driver returns is
     * accepted.
     */
    private int countAllTimeDimension(final String schemaName) {
        final String sql = "select count(*) from " + schemaName + ".time_dim";
        final List<Object[]> rows = _dataAccessService.executeNativeQuery(sql).getRowsData();

        if (rows != null && rows.size() == 1) {
            final Object[] objects = rows.get(0);
            return Integer.parseInt(objects[0].toString());
        } else {
            return 0;
        }

    }

    /**
     * Reuses the first region whose name equals the zone ID, so only the first of several
     * same-named regions is used. A new region takes the zone's display name as its abbreviation;
     * the no-argument getDisplayName gives the long standard-time name in the JVM's default
     * locale.
     */
    private TimeZoneRegion createTimeZoneRegionAndPersist(final TimeZone scheduleTimeZone) {

        final List<TimeZoneRegion> timeZoneRegions = _defaultTimeZoneRegionDao.findByName(scheduleTimeZone.getID());
        if (!timeZoneRegions.isEmpty()) {
            return timeZoneRegions.get(0);
        }

        LOG.debug("Adding new time zone region with ID {0} to time_zone_region table.", scheduleTimeZone.getID());

        TimeZoneRegion tzr = new TimeZoneRegion();
        tzr.setName(scheduleTimeZone.getID());
        tzr.setAbbreviation(scheduleTimeZone.getDisplayName());
        // The entity returned by add is handed back, because its id keys the hour rows and the
        // post-load call.
        tzr = _defaultTimeZoneRegionDao.add(tzr);

        return tzr;
    }

    /**
     * Sets the calendar's raw zone ID on the first reporting schedule linked to the calendar and
     * returns that schedule's id. With no linked reporting schedule, get(0) throws, and the caller
     * unboxes the returned id to a primitive long.
     */
    private Long setReportingScheduleTimeZoneRegionForCalendar(final ScheduleCollectionItem defaultCalendarSchedule) {

        final List<ReportingSchedule> reportingSchedules = _defaultReportingScheduleDao.findByScheduleCollectionId(
                defaultCalendarSchedule.getId());

        final ReportingSchedule reportingSchedule = reportingSchedules.get(0);
        reportingSchedule.setTimeZoneRegionName(defaultCalendarSchedule.getTimeZoneId());

        _dataAccessService.persist(reportingSchedule);
        return reportingSchedule.getId();
    }

    /**
     * Falls back to the system default schedule when the container has no schedule of its own.
     */
    private ScheduleCollectionItem getDefaultWorkspaceCalendar(final Long containerId) {
        final ScheduleCollectionItem schedule = _workScheduleManager.getWorkScheduleForContainer(containerId);
        if (schedule == null) {
            return _workScheduleManager.getDefaultSystemWorkSchedule();
        }
        return schedule;
    }

    /**
     * Generates one time_zone_local_hour row per UTC hour from _beginDate toward _endDate. Each
     * row holds UTC and local begin and end as calendars and formatted text, plus a
     * daylight-saving flag for each end.
     */
    private void populateTimeZoneData(final TimeZoneRegion tzr) {

        final int timeZoneLocalHoursCount = _defaultTimeZoneLocalHourDao.countAllForTimeZoneRegion(_defaultSchemaName,
                tzr.getId());

        final int timeDimensionCount = countAllTimeDimension(_defaultSchemaName);

        // TODO: Additional checks could include completeness test.

        if (timeZoneLocalHoursCount >= timeDimensionCount) {
            // A region that already has at least as many rows as time_dim is treated as complete
            // and left untouched.
            return;
        }

        // To repair corrupt data, delete all the existing rows because they
        // will be recreated.
        // The assumption here is that any Time Zone Local Hour data is an
        // accurate mapping of UTC Time Dimension data to Local Time Dimension
        // data. If this data
        // isn't refreshed, the rest of the datamart will be corrupted anyway.
        if (timeZoneLocalHoursCount > 0) {
            LOG.debug("Deleting existing Time Zone Local Hour data for time zone region {0}.", tzr.getName());
            // Existing rows are removed first because the loop below always regenerates the full
            // range for the region.
            _defaultTimeZoneLocalHourDao.deleteAllByRegionId(tzr.getId());
            LOG.debug("Finished deleting existing Time Zone Local Hour data for time zone region {0}.", tzr.getName());
        }
        LOG.debug("Adding Time Zone Local Hour data for time zone region {0}.", tzr.getName());

        final TimeZone timeZoneUTC = DateTimeZoneUtils.getJavaUtcTimeZone();
        final TimeZone scheduleTimeZone = getTimeZoneForId(tzr.getName());
        // timeZoneCalendar and timeZoneCalendarUTC start at the same instant and differ only in
        // zone; timeZoneCalendarUTC drives the hour stepping.
        final Calendar timeZoneCalendar = Calendar.getInstance(scheduleTimeZone);
        timeZoneCalendar.setTimeInMillis(_beginDate.getTime());
        timeZoneCalendar.getTime();

        final Calendar timeZoneCalendarUTC = Calendar.getInstance(timeZoneUTC);
        timeZoneCalendarUTC.setTimeInMillis(_beginDate.getTime());
        timeZoneCalendarUTC.getTime();
        // The two formatters share a pattern and differ only in zone, so one instant yields both a
        // UTC text and a local wall-clock text; for example, 06:00 UTC in a zone five hours behind
        // formats as 01:00 local.
        final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utcFormat.setTimeZone(timeZoneUTC);
        final SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        localFormat.setTimeZone(scheduleTimeZone);

        final List<TimeZoneLocalHour> newTimeZoneLocalHours = new ArrayList<TimeZoneLocalHour>();

        int count = 0;
        // timeZoneCalendar is moved to each row's end instant further down, so this test asks
        // whether the hour just built ended before _endDate; generation stops once an hour's end
        // reaches it.
        while (timeZoneCalendar.getTime().before(_endDate)) {

            final TimeZoneLocalHour timeZoneLocalHour = new TimeZoneLocalHour();
            timeZoneLocalHour.setTimeZoneRegionId(tzr.getId());

            // A fresh calendar is built for every stored value so that rows never share the
            // running calendars that keep moving.
            final Calendar beginDateHourUtcCalendar = Calendar.getInstance(timeZoneUTC);
            beginDateHourUtcCalendar.setTimeInMillis(timeZoneCalendarUTC.getTimeInMillis());
            beginDateHourUtcCalendar.getTime();

            timeZoneLocalHour.setBeginDateHourUtc(beginDateHourUtcCalendar);
            timeZoneLocalHour.setBeginDateHourUtcS(utcFormat.format(beginDateHourUtcCalendar.getTime()));

            timeZoneCalendar.setTimeInMillis(timeZoneCalendarUTC.getTimeInMillis());
            timeZoneCalendar.getTime();
            final Calendar beginDateHourLocalCalendar = Calendar.getInstance(scheduleTimeZone);
            beginDateHourLocalCalendar.setTimeInMillis(timeZoneCalendar.getTimeInMillis());
            beginDateHourLocalCalendar.getTime();

            timeZoneLocalHour.setBeginDateHourLocal(beginDateHourLocalCalendar);
            timeZoneLocalHour.setBeginDateHourLocalS(localFormat.format(beginDateHourLocalCalendar.getTime()));

            // Together with the end flag below, this marks hours that cross a daylight-saving
            // change. In a zone that springs forward at 02:00, the hour starting 01:00 standard
            // time ends at 03:00 daylight time, so the begin flag is false and the end flag is
            // true.
            timeZoneLocalHour.setIsDaylightSavingsBegin(scheduleTimeZone.inDaylightTime(beginDateHourLocalCalendar
                    .getTime()));

            // Steps exactly one hour of elapsed time, so UTC hours are contiguous, and around a
            // change the local text jumps forward or repeats instead.
            timeZoneCalendarUTC.setTimeInMillis(timeZoneCalendarUTC.getTimeInMillis() + HOUR_IN_MILLISECONDS);
            timeZoneCalendarUTC.getTimeInMillis();

            final Calendar endDateHourUtcCalendar = Calendar.getInstance(timeZoneUTC);
            endDateHourUtcCalendar.setTimeInMillis(timeZoneCalendarUTC.getTimeInMillis());
            endDateHourUtcCalendar.getTime();

            timeZoneLocalHour.setEndDateHourUtc(endDateHourUtcCalendar);
            timeZoneLocalHour.setEndDateHourUtcS(utcFormat.format(endDateHourUtcCalendar.getTime()));

            timeZoneCalendar.setTimeInMillis(endDateHourUtcCalendar.getTimeInMillis());
            timeZoneCalendar.getTime();
            final Calendar endDateHourLocalCalendar = Calendar.getInstance(scheduleTimeZone);
            endDateHourLocalCalendar.setTimeInMillis(timeZoneCalendar.getTimeInMillis());

            endDateHourLocalCalendar.getTime();

            timeZoneLocalHour.setEndDateHourLocal(endDateHourLocalCalendar);
            timeZoneLocalHour.setEndDateHourLocalS(localFormat.format(endDateHourLocalCalendar.getTime()));

            timeZoneLocalHour.setIsDaylightSavingsEnd(scheduleTimeZone.inDaylightTime(endDateHourLocalCalendar
                    .getTime()));

            newTimeZoneLocalHours.add(timeZoneLocalHour);

            count++;
            // count is an int and INSERT_BATCH_SIZE a long, so the remainder is computed in long
            // arithmetic; every 10,000th row flushes the buffer and clears it to bound memory.
            if (count % INSERT_BATCH_SIZE == 0) {

                _dataAccessService.insertBatch(newTimeZoneLocalHours);
                newTimeZoneLocalHours.clear();
            }

        }

        // Sends the final partial batch; this is skipped when the total was an exact multiple of
        // the batch size.
        if (!newTimeZoneLocalHours.isEmpty()) {
            _dataAccessService.insertBatch(newTimeZoneLocalHours);
        }

        // QA the count of actual rows to the time_dim rows.
        final int count1 = _defaultTimeZoneLocalHourDao
                .countAllForTimeZoneRegion(_defaultSchemaName, tzr.getId());

        // A short result leaves no partial data: every row for the region is deleted and an error
        // is logged without throwing, so the next run sees zero rows and rebuilds them from
        // scratch.
        if (count1 < timeDimensionCount) {
            final String deleteTimeZoneLocalHour = "delete from " + _defaultSchemaName
                    + ".time_zone_local_hour where time_zone_region_id = "
                    + tzr.getId();

            _dataAccessService.executeJdbcStatement(deleteTimeZoneLocalHour);

            LOG.error(ContainerDatamartServiceErrorCode.TIME_ZONE_LOCAL_HOUR_COUNT_ERROR
                    .getDefaultMessage());
            return;
        }

        LOG.debug("Finished adding Time Zone Local Hour data for time zone region {0}.", tzr.getName());
    }

    /**
     * Replaces all work periods for the schedule in three steps: delete by schd_id, expand the
     * weekly shifts, then cut out holidays. Holidays come last because removeHoliday finds the
     * rows to change by querying the periods just inserted.
     */
    private void populateScheduleActualPeriods(final long scheduleId, final TimeZoneRegion tzr, final String calendarUid) {

        LOG.debug("Adding schedule data to schedule tables for schedule id {0}.", scheduleId);

        final TimeZone scheduleTimeZone = getTimeZoneForId(tzr.getName());

        // Delete any prior schedule data.
        LOG.debug("Attempting delete of any prior schedule data.");
        final String deleteScheduleActualPeriodSql = "delete from " + _defaultSchemaName
                + ".schd_actual_period where schd_id = "
                + scheduleId;

        _dataAccessService.executeJdbcStatement(deleteScheduleActualPeriodSql);
        LOG.debug("Deleted prior schedule data.");

        // Process the new schedule data.
        LOG.debug("Starting processing of new schedule data.");
        populateWorkWeekScheduleShifts(scheduleId, tzr, calendarUid, scheduleTimeZone);

        LOG.debug("Finished processing of new schedule data.");

        removeHolidays(tzr, scheduleId, calendarUid);

    }

    /**
     * For each AVAILABLE component of each work-week availability item, reads the weekday from its
     * RRULE and the times from DTSTART and DTEND, then writes one period per week across the
     * padded range.
     */
    @SuppressWarnings("unchecked")
    private void populateWorkWeekScheduleShifts(final long scheduleId, final TimeZoneRegion tzr, final String calendarUid,
            final TimeZone scheduleTimeZone) {
        // Get schedule items.
        Collection<AvailabilityItem> workWeekSchedule = getDefaultWorkspaceScheduleAvailabilityItems(calendarUid);
        for (AvailabilityItem shift : workWeekSchedule) {

            final net.fortuna.ical4j.model.Calendar availabilityCalendar = shift.getAvailabilityCalendar();

            // The current design expects that each Availability Item will have
            // no more
            // than one component. So one call to getComponent should always
            // return just one.
            VAvailability vAvailability = (VAvailability) availabilityCalendar.getComponents(
                    "VAVAILABILITY").get(0);

            for (final Iterator<net.fortuna.ical4j.model.Component> componentIterator = vAvailability.getAvailable()
                    .iterator(); componentIterator.hasNext();) {

                net.fortuna.ical4j.model.Component availableComponent = componentIterator.next();
                Property dtStartProperty = availableComponent.getProperty("DTSTART");
                Property dtEndProperty = availableComponent.getProperty("DTEND");
                RRule recurRule = (RRule) availableComponent.getProperty("RRULE");
                // The day list text must be exactly one of the seven two-letter codes; anything
                // else, such as a list naming several days, maps to 0.
                int dayOfWeek = convertDayOfWeek(recurRule.getRecur().getDayList().toString());
                if (dayOfWeek < 1) {
                    LOG.error("Invalid Day of the Week found");
                    // This return leaves the whole method, so shifts after the bad one, including
                    // those of later availability items, are not written.
                    return;
                }
                String startTime = dtStartProperty.getValue();
                String endTime = dtEndProperty.getValue();

                LOG.debug("Found availability item. Start: " + startTime + " End: " + endTime + " Day Of Week: "
                        + dayOfWeek);

                // Shift times are parsed as wall-clock times in the schedule zone, then read
                // through UTC calendars, so the hour and minute fields below are UTC values; for
                // example, 090000 in a zone five hours behind UTC gives a startHourOfDay of 14.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                final TimeZone utcTimeZone = DateTimeZoneUtils.getJavaUtcTimeZone();
                formatter.setTimeZone(scheduleTimeZone);
                Calendar startOfSchedulePeriodCalendar = Calendar.getInstance(utcTimeZone);
                Calendar endOfSchedulePeriodCalendar = Calendar.getInstance(utcTimeZone);
                try {
                    startOfSchedulePeriodCalendar.setTime(formatter.parse(startTime));
                    endOfSchedulePeriodCalendar.setTime(formatter.parse(endTime));
                } catch (ParseException e) {
                    LOG.error(e, ContainerDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE.getDefaultMessage());
                    // As with a bad weekday, a parse failure ends the whole method, skipping every
                    // remaining shift.
                    return;
                }
                int startHourOfDay = startOfSchedulePeriodCalendar.get(Calendar.HOUR_OF_DAY);
                int startMinOfHour = startOfSchedulePeriodCalendar.get(Calendar.MINUTE);

                int endHourOfDay = endOfSchedulePeriodCalendar.get(Calendar.HOUR_OF_DAY);
                int endMinOfHour = endOfSchedulePeriodCalendar.get(Calendar.MINUTE);
                // The day-of-month values, also taken in UTC, show whether the shift crosses a UTC
                // midnight.
                int startDayOfMonth = startOfSchedulePeriodCalendar.get(Calendar.DAY_OF_MONTH);
                int endDayOfMonth = endOfSchedulePeriodCalendar.get(Calendar.DAY_OF_MONTH);

                // Shift the work period calendar to the beginning date of the
                // date range.
                startOfSchedulePeriodCalendar.setTime(_beginDate);
                // Moves to the begin date, then to the chosen weekday within the same calendar
                // week, whose first day depends on the default locale, so that weekday may fall
                // before _beginDate. The getTime calls make each set take effect before the next
                // field or zone change.
                startOfSchedulePeriodCalendar.getTime();
                startOfSchedulePeriodCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                startOfSchedulePeriodCalendar.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
                startOfSchedulePeriodCalendar.getTime();
                // The UTC hour and minute from the parsed shift are applied while the calendar is
                // in UTC, so the first occurrence sits at the shift's UTC clock time.
                startOfSchedulePeriodCalendar.set(Calendar.HOUR_OF_DAY, startHourOfDay);
                startOfSchedulePeriodCalendar.set(Calendar.MINUTE, startMinOfHour);
                startOfSchedulePeriodCalendar.getTime();
                // Switching to the schedule zone keeps the instant; it only makes the weekly add
                // below step by local calendar days, which keeps the local wall-clock time across
                // daylight-saving changes.
                startOfSchedulePeriodCalendar.setTimeZone(scheduleTimeZone);
                startOfSchedulePeriodCalendar.getTime();

                // Shift the work period calendar to the beginning date of the
                // date range.
                endOfSchedulePeriodCalendar.setTime(_beginDate);
                endOfSchedulePeriodCalendar.getTime();
                endOfSchedulePeriodCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                endOfSchedulePeriodCalendar.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
                endOfSchedulePeriodCalendar.getTime();
                endOfSchedulePeriodCalendar.set(Calendar.HOUR_OF_DAY, endHourOfDay);
                endOfSchedulePeriodCalendar.set(Calendar.MINUTE, endMinOfHour);

                // If start and end fell on different UTC days, the end moves one day later; for
                // example, 20:00 UTC to 01:00 UTC ends on the following day instead of before the
                // start.
                if (startDayOfMonth != endDayOfMonth) {
                    endOfSchedulePeriodCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                endOfSchedulePeriodCalendar.getTime();
                endOfSchedulePeriodCalendar.setTimeZone(scheduleTimeZone);
                endOfSchedulePeriodCalendar.getTime();

                int count = 0;
                final List<ScheduleActualPeriod> newScheduleActualPeriods = new ArrayList<ScheduleActualPeriod>();
                // Writes one period per week while that period's end lies strictly before
                // _endDate; the first period can start before _beginDate when the chosen weekday
                // precedes it.
                while (endOfSchedulePeriodCalendar.getTime().before(_endDate)) {
                    // createScheduleActualPeriod copies both instants into new calendars, which
                    // matters because these two calendars are advanced in place every week.
                    newScheduleActualPeriods.add(createScheduleActualPeriod(startOfSchedulePeriodCalendar,
                            endOfSchedulePeriodCalendar, scheduleId, tzr));

                    count++;
                    if (count % INSERT_BATCH_SIZE == 0) {
                        _dataAccessService.insertBatch(newScheduleActualPeriods);
                        newScheduleActualPeriods.clear();
                    }

                    // Both ends advance together by seven local days.
                    startOfSchedulePeriodCalendar.add(Calendar.DAY_OF_MONTH, DAYS_IN_A_WEEK);
                    endOfSchedulePeriodCalendar.add(Calendar.DAY_OF_MONTH, DAYS_IN_A_WEEK);
                }

                if (!newScheduleActualPeriods.isEmpty()) {
                    // Insert batch of leftovers

                    LOG.debug("Inserting batch of " + count + " remaining schd periods. Ending: "
                            + endOfSchedulePeriodCalendar.getTime().toString());

                    _dataAccessService.insertBatch(newScheduleActualPeriods);
                }
            }
        }
    }

    /**
     * SU gives 1 (Calendar.SUNDAY) up to SA giving 7 (Calendar.SATURDAY); any other text returns
     * 0, which the caller rejects with its dayOfWeek < 1 check.
     */
    private int convertDayOfWeek(String string) {
        // Translate Day of Week from a String (for iCalendar) to an int (for
        // java.util.Calendar.DAY_OF_WEEK)
        switch (string) {
        case "SU":
            return 1;
        case "MO":
            return 2;
        case "TU":
            return 3;
        case "WE":
            return 4;
        case "TH":
            return 5;
        case "FR":
            return 6;
        case "SA":
            return 7;
        }
        return 0;
    }

    /**
     * Each holiday item yields either one range, from its VAVAILABILITY's DTSTART and DTEND, or,
     * when that has no DTEND, one range per AVAILABLE component; every range goes to
     * removeHoliday.
     */
    @SuppressWarnings("unchecked")
    private void removeHolidays(final TimeZoneRegion tzr, final long scheduleId, final String calendarUid) {
        LOG.debug("Removing Holidays from schedule table for schedule id {0}.", scheduleId);

        List<AvailabilityItem> holidays = getDefaultWorkspaceScheduleHolidays(calendarUid);

        for (AvailabilityItem holiday : holidays) {

            final net.fortuna.ical4j.model.Calendar holidayCalendar = holiday.getAvailabilityCalendar();

            // The current design expects that each Availability Item will have
            // no more
            // than one component. So one call to getComponent should always
            // return just one.
            final VAvailability holidayVavailability = (VAvailability) holidayCalendar.getComponents(
                    "VAVAILABILITY").get(0);

            final Property holidayDtStartProperty = holidayVavailability.getProperty("DTSTART");
            final Property holidayDtEndProperty = holidayVavailability.getProperty("DTEND");

            // Only the missing DTEND decides this branch; the container's DTSTART is not read
            // here.
            if (holidayDtEndProperty == null) {
                // If the holiday has no end, process each available
                // component as a separate entry.

                for (final Iterator<net.fortuna.ical4j.model.Component> componentIterator = holidayVavailability
                        .getAvailable().iterator(); componentIterator.hasNext();) {

                    final net.fortuna.ical4j.model.Component availableComponent = componentIterator.next();

                    final Property dtStartProperty = availableComponent.getProperty("DTSTART");
                    final Property dtEndProperty = availableComponent.getProperty("DTEND");

                    final String partialHolidayStartTime = dtStartProperty.getValue();
                    final String partialHolidayEndTime = dtEndProperty.getValue();
                    removeHoliday(partialHolidayStartTime, partialHolidayEndTime, tzr, scheduleId);
                }

            } else {

                final String holidayStartTime = holidayDtStartProperty.getValue();
                final String holidayEndTime = holidayDtEndProperty.getValue();
                removeHoliday(holidayStartTime, holidayEndTime, tzr, scheduleId);
            }
        }
    }

    /**
     * Holiday items for the schedule UID, as returned by the schedule manager.
     */
    private List<AvailabilityItem> getDefaultWorkspaceScheduleHolidays(final String calendarUid) {

        return _workScheduleManager.findHolidays(calendarUid);
    }

    /**
     * Parses one holiday range, finds this schedule's stored periods that overlap it, and trims,
     * splits or deletes each one.
     */
    private void removeHoliday(final String holidayStartTime, final String holidayEndTime, final TimeZoneRegion tzr, final long scheduleId) {

        final TimeZone scheduleTimeZone = DateTimeZoneUtils.getTimeZone(tzr.getName());

        // Unlike the shift parser, this formatter reads holiday text as UTC, so 120000 means 12:00
        // UTC whatever the schedule zone is.
        final SimpleDateFormat holidayFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        holidayFormatter.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
        final Calendar startOfHoliday = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());
        final Calendar endOfHoliday = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());
        // These scratch calendars are passed to adjustWorkPeriodDuration, which refills them with
        // each overlapping period's bounds.
        final Calendar overlappedWorkPeriodStart = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());
        final Calendar overlappedWorkPeriodEnd = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());

        Date holidayStartDate;
        Date holidayEndDate;
        try {
            holidayStartDate = holidayFormatter.parse(holidayStartTime);
            holidayEndDate = holidayFormatter.parse(holidayEndTime);
        } catch (ParseException e) {
            LOG.error(e, ContainerDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE.getDefaultMessage());
            return;
        }

        startOfHoliday.setTime(holidayStartDate);
        startOfHoliday.getTime();
        endOfHoliday.setTime(holidayEndDate);
        endOfHoliday.getTime();

        // Changing the zone keeps the instant and alters only the calendar's fields, which is the
        // form the overlap query receives.
        startOfHoliday.setTimeZone(scheduleTimeZone);
        startOfHoliday.getTime();

        endOfHoliday.setTimeZone(scheduleTimeZone);
        endOfHoliday.getTime();

        List<ScheduleActualPeriod> overlappedWorkPeriods = _defaultScheduleActualPeriodDao.findByOverlappingRange(startOfHoliday,
                endOfHoliday, scheduleId);

        // Set the UTC timezone so that no extra padding gets added during the
        // hour calculation.
        startOfHoliday.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
        startOfHoliday.getTime();
        endOfHoliday.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
        endOfHoliday.getTime();

        for (final ScheduleActualPeriod overlappedWorkPeriod : overlappedWorkPeriods) {
            adjustWorkPeriodDuration(overlappedWorkPeriod, overlappedWorkPeriodStart, overlappedWorkPeriodEnd,
                    startOfHoliday, endOfHoliday);
        }
    }

    /**
     * Parses the period's stored UTC text back into instants, compares them with the holiday, and
     * applies exactly one of split, delete, trim start or trim end.
     */
    private void adjustWorkPeriodDuration(final ScheduleActualPeriod overlappedWorkPeriod,
            final Calendar overlappedWorkPeriodStart, final Calendar overlappedWorkPeriodEnd, final Calendar startOfHoliday,
            final Calendar endOfHoliday) {

        final SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utcFormatter.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());

        try {
            // The text columns are parsed rather than the calendar columns, so they must match the
            // yyyy-MM-dd HH:mm:ss.SSS UTC text written by createScheduleActualPeriod; a mismatch
            // logs an error and skips this period.
            overlappedWorkPeriodStart.setTime(utcFormatter.parse(overlappedWorkPeriod.getBeginDateS()));
            overlappedWorkPeriodStart.getTime();
            overlappedWorkPeriodEnd.setTime(utcFormatter.parse(overlappedWorkPeriod.getEndDateS()));
            overlappedWorkPeriodEnd.getTime();
        } catch (ParseException e) {
            LOG.error(e, ContainerDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE.getDefaultMessage());
            return;
        }

        // The first and last flags include equal instants, so a holiday that begins exactly when
        // the period begins, or exactly equals the period, still matches a branch below.
        final boolean holidayStartsBeforePeriodStarts = !overlappedWorkPeriodStart.before(startOfHoliday);
        final boolean holidayStartsAfterPeriodStarts = overlappedWorkPeriodStart.before(startOfHoliday);

        final boolean holidayEndsBeforePeriodEnds = overlappedWorkPeriodEnd.after(endOfHoliday);
        final boolean holidayEndsAfterPeriod = !overlappedWorkPeriodEnd.after(endOfHoliday);

        // Worked cases for a 09:00–17:00 period: a 12:00–13:00 holiday splits it into 180 and 240
        // minutes; 08:00–18:00 deletes it; 08:00–10:00 trims it to 10:00–17:00 (420 minutes);
        // 16:00–18:00 trims it to 09:00–16:00 (420 minutes).
        final boolean holidayDuringPeriod = holidayStartsAfterPeriodStarts && holidayEndsBeforePeriodEnds;
        final boolean holidayConsumesEntirePeriod = holidayStartsBeforePeriodStarts && holidayEndsAfterPeriod;

        // Branch order matters: a holiday strictly inside the period splits it, one
        // covering it deletes it, and only then are the one-sided trims tried.
        if (holidayDuringPeriod) {
            // One period becomes two, so the original row is deleted and two new rows carrying the
            // same schedule id are persisted.
            ScheduleActualPeriod newFirstPeriod = new ScheduleActualPeriod();
            ScheduleActualPeriod newSecondPeriod = new ScheduleActualPeriod();

            startOfHoliday.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
            startOfHoliday.getTime();
            endOfHoliday.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
            endOfHoliday.getTime();

            newFirstPeriod.setScheduleId(overlappedWorkPeriod.getScheduleId());
            newSecondPeriod.setScheduleId(overlappedWorkPeriod.getScheduleId());

            newFirstPeriod.setBeginDate(overlappedWorkPeriodStart);
            newFirstPeriod.setBeginDateS(utcFormatter.format(overlappedWorkPeriodStart.getTime()));
            newFirstPeriod.setEndDate(startOfHoliday);
            newFirstPeriod.setEndDateS(utcFormatter.format(startOfHoliday.getTime()));
            newFirstPeriod.setWorkDurationInMinutes(calculateWorkPeriodDuration(overlappedWorkPeriodStart, startOfHoliday));

            newSecondPeriod.setBeginDate(endOfHoliday);
            newSecondPeriod.setBeginDateS(utcFormatter.format(endOfHoliday.getTime()));
            newSecondPeriod.setEndDate(overlappedWorkPeriodEnd);
            newSecondPeriod.setEndDateS(utcFormatter.format(overlappedWorkPeriodEnd.getTime()));
            newSecondPeriod.setWorkDurationInMinutes(calculateWorkPeriodDuration(endOfHoliday, overlappedWorkPeriodEnd));

            // The original is deleted before the replacements are persisted, so the schedule never
            // holds both the whole period and its pieces.
            _dataAccessService.delete(overlappedWorkPeriod);
            _dataAccessService.persist(newFirstPeriod);
            _dataAccessService.persist(newSecondPeriod);

        } else if (holidayConsumesEntirePeriod) {
            _dataAccessService.delete(overlappedWorkPeriod);

        } else if (holidayStartsBeforePeriodStarts) {
            // Default is ok, the holiday starts before the shift and overlaps
            // it. Only the front end
            // should be changed

            final Calendar newWorkPeriodStart = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());
            // This branch is reached only when the holiday ends before the period ends.
            newWorkPeriodStart.setTimeInMillis(endOfHoliday.getTimeInMillis());
            newWorkPeriodStart.getTime();
            // Trimming edits the existing entity in place and persists it, with its duration
            // recomputed from the new bounds.
            overlappedWorkPeriod.setBeginDate(newWorkPeriodStart);
            overlappedWorkPeriod.setBeginDateS(utcFormatter.format(newWorkPeriodStart.getTime()));

            final int newDuration = calculateWorkPeriodDuration(newWorkPeriodStart, overlappedWorkPeriodEnd);
            overlappedWorkPeriod.setWorkDurationInMinutes(newDuration);
            _dataAccessService.persist(overlappedWorkPeriod);

        } else if (holidayStartsAfterPeriodStarts) {
            // Shift starts before the holiday starts and overlaps it. Only the
            // end needs to change.

            final Calendar newWorkPeriodEnd = Calendar.getInstance(DateTimeZoneUtils.getJavaUtcTimeZone());
            newWorkPeriodEnd.setTimeInMillis(startOfHoliday.getTimeInMillis());
            newWorkPeriodEnd.getTime();
            overlappedWorkPeriod.setEndDate(newWorkPeriodEnd);
            overlappedWorkPeriod.setEndDateS(utcFormatter.format(newWorkPeriodEnd.getTime()));

            final int newDuration = calculateWorkPeriodDuration(overlappedWorkPeriodStart, newWorkPeriodEnd);
            overlappedWorkPeriod.setWorkDurationInMinutes(newDuration);
            _dataAccessService.persist(overlappedWorkPeriod);

        } else {
            LOG.error(ContainerDatamartServiceErrorCode.UNEXPECTED_ERROR.getDefaultMessage());
            return;
        }
    }

    private Collection<AvailabilityItem> getDefaultWorkspaceScheduleAvailabilityItems(final String scheduleUid) {
        return _workScheduleManager.findWorkWeekAvailabilityItems(scheduleUid);
    }

    /**
     * Builds one unsaved period whose begin and end are copied into new calendars, switched to UTC
     * and formatted as UTC text, with the duration in whole minutes.
     */
    private ScheduleActualPeriod createScheduleActualPeriod(final Calendar startOfPeriod, final Calendar endOfPeriod,
            final long scheduleId, final TimeZoneRegion tzr) {

        final TimeZone scheduleTimeZone = getTimeZoneForId(tzr.getName());

        final SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utcFormatter.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());

        ScheduleActualPeriod workPeriod = new ScheduleActualPeriod();

        // New Calendar objects keep the stored values separate from startOfPeriod and endOfPeriod,
        // which the caller keeps advancing.
        Calendar startCalendar = Calendar.getInstance(scheduleTimeZone);
        startCalendar.setTime(startOfPeriod.getTime());
        startCalendar.getTime();

        // Changing the zone to UTC keeps the instant; only the calendar's fields are recomputed.
        startCalendar.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
        startCalendar.getTime();
        workPeriod.setBeginDate(startCalendar);
        workPeriod.setBeginDateS(utcFormatter.format(startCalendar.getTime()));

        Calendar endCalendar = Calendar.getInstance(scheduleTimeZone);
        endCalendar.setTime(endOfPeriod.getTime());
        endCalendar.getTime();
        endCalendar.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
        endCalendar.getTime();
        workPeriod.setEndDate(endCalendar);
        workPeriod.setEndDateS(utcFormatter.format(endCalendar.getTime()));

        workPeriod.setScheduleId(scheduleId);

        final int duration = calculateWorkPeriodDuration(startOfPeriod, endOfPeriod);
        workPeriod.setWorkDurationInMinutes(duration);

        return workPeriod;
    }

    /**
     * Gives elapsed whole minutes, truncated toward zero by integer division; for example,
     * 8h30m59s gives 510, and an end before the start gives a negative value.
     */
    private int calculateWorkPeriodDuration(final Calendar start, final Calendar end) {
        return (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / MILLISECONDS_IN_A_MINUTE);
    }

    /**
     * Waits POST_LOAD_SLEEP_TIME, then calls schd_post_load_calc with the schedule and region ids
     * and reads the failed-test count from its output. Nothing is rethrown: a nonzero count logs
     * POST_LOAD_CALC_ERROR, and any Throwable, including the one from unboxing a missing count,
     * logs POST_LOAD_CALC_FAILED.
     */
    private void executePostLoadCalculations(final long scheduleId, final long timeZoneRegionId) {

        LOG.debug("Executing post schedule data load calculations for schedule id {0}.", scheduleId);
        SleepUtils.idleMilliseconds(POST_LOAD_SLEEP_TIME);
        try {

            final Map<String, Object> parameterValues = new HashMap<String, Object>();
            parameterValues.put("p_schd_id", scheduleId);
            parameterValues.put("p_time_zone_region_id", timeZoneRegionId);

            // The parameter map keys match the declared SqlParameter names, and p_failed_tests_ct
            // is declared as an integer output parameter.
            final Map<String, Object> outputParameters = _dataAccessService.executeStoredProcedure("schd_post_load_calc",
                    _defaultCatalogName, _dataAccessService.getDefaultSchemaName(), parameterValues,
                    new SqlOutParameter("p_failed_tests_ct", Types.INTEGER), new SqlParameter("p_schd_id", Types.INTEGER),
                    new SqlParameter("p_time_zone_region_id", Types.INTEGER));

            final Integer failedTestCount = (Integer) outputParameters.get("p_failed_tests_ct");
            if (failedTestCount == 0) {
                return;
            }

            LOG.error(ContainerDatamartServiceErrorCode.POST_LOAD_CALC_ERROR.getDefaultMessage());
            return;

        } catch (final Throwable ex) {
            LOG.error(ContainerDatamartServiceErrorCode.POST_LOAD_CALC_FAILED.getDefaultMessage());
        }

    }

    /**
     * Returns the zone for a supported ID; otherwise it logs a warning and falls back to UTC, so
     * the region, hour rows and periods for that schedule are all built in UTC.
     */
    private TimeZone getTimeZoneForId(final String timeZoneId) {

        if (DateTimeZoneUtils.isSupportedTimeZoneId(timeZoneId)) {
            return DateTimeZoneUtils.getTimeZone(timeZoneId);
        }
        LOG.warn("Time zone ID {0} is not supported. Defaulting to use UTC time zone.", timeZoneId);
        return DateTimeZoneUtils.getJavaUtcTimeZone();
    }
}
