package com.lorlarix.footprints.business.analytics.impl;

import com.lorlarix.footprints.analytics.AnalyticsDatamartService;
import com.lorlarix.footprints.analytics.AnalyticsDatamartServiceErrorCode;
import com.lorlarix.footprints.analytics.AnalyticsDatamartServiceException;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceHistoryDao;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceQueueDao;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceHistory;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.systemtime.TimeZoneProvider;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service used for analytics datamart maintenance operations. These are operations which are related to analytics datamarts, but are not
 * exclusively managed within Analytics subsystem.
 */
@Service
public class DefaultAnalyticsDatamartService implements AnalyticsDatamartService {

  private static final Log LOG = LogFactory.getLog();

  @Autowired
  private DatamartMaintenanceHistoryDao _defaultDatamartMaintenanceHistoryDao;

  @Autowired
  private DatamartMaintenanceQueueDao _defaultDatamartMaintenanceQueueDao;

  @Autowired
  private AnalyticsServicesHelper _servicesHelper;

  @Autowired
  private TimeZoneProvider _timeZoneProvider;

  /**
   * Creates a new default analytics datamart service.
   */
  public DefaultAnalyticsDatamartService() {
    // Registers this instance with the ServiceProvider singleton during construction, before
    // Spring has injected the fields below.
    ServiceProvider.getInstance().setDatamartService(this);
  }

  @Override
  public void launchDatamartIncrementalLoad() throws Exception {
    _servicesHelper.getContainerDatamartService().requestIncrementalLoadOfAllDatamarts(false);
  }

  @Override
  public DateTime getDatamartLastLoad(List<Long> itemIds) {
    // List of the last update dates for each item of the datamart that belongs to the source Container
    List<Calendar> lastLoadDates = new ArrayList<Calendar>();
    // itemIds must not be empty: with no ids, get(0) below throws IndexOutOfBoundsException.
    for (Long id: itemIds) {
      Calendar calendar = getDatamartLastLoadDate(id);
      // A single item that has never been loaded makes the whole datamart report no last load.
      if (calendar == null) {
        return null;
      }
      lastLoadDates.add(calendar);
    }
    // Sort and select the oldest one
    Collections.sort(lastLoadDates);
    // Calendars sort by instant in ascending order, so this is the oldest one. Example: if the
    // items last loaded at 10:00 and 12:00, the result is 10:00, the time by which every item had
    // been loaded.
    Calendar lastLoadDate = lastLoadDates.get(0);
    // Changing the zone keeps the instant and only changes how the fields read.
    lastLoadDate.setTimeZone(DateTimeZoneUtils.getJavaUtcTimeZone());
    // The Datamart information in the report is shown in the work schedule time zone for the associated container
    // id and not in the browser or user time zone. So, get this time zone and use it for the display time
    ItemDefinitionVersion item = (ItemDefinitionVersion) _servicesHelper
    .getActiveDefinitionVersionByDefinitionIdFromCache(itemIds.get(0));
    if (item == null) {
      LOG.error("Failed to find referenced item id: {0}", itemIds.get(0));
      return null;
    }
    ContainerDefinitionVersion parentContainerDefinitionVersion = (ContainerDefinitionVersion) item.getParentDefinitionVersion();
    Long containerId = parentContainerDefinitionVersion.getDefinition().getId();
    DateTimeZone displayDateTimeZone = _servicesHelper
      .getDatamartWorkScheduleHelper()
      .getDefaultWorkspaceScheduleTimeZone(containerId);
    // The DateTime keeps the same instant; toDateTime below only attaches the work schedule zone.
    DateTime displayDateTime = new DateTime(lastLoadDate.getTime());
    return displayDateTime.toDateTime(displayDateTimeZone);
  }

  /**
   * Returns the last datamart load time in UTC timezone.
   * 
   * @param itemDefinitionId
   *          id of the item to get.
   * @return Calendar with last load time in UTC timezone.
   */
  private Calendar getDatamartLastLoadDate(Long itemDefinitionId) {
    // Returns null when no matching history record exists, which makes getDatamartLastLoad return
    // null.
    DatamartMaintenanceHistory lastRequest = _defaultDatamartMaintenanceHistoryDao.getLastByItemDefinitionIdAndRequestResult(itemDefinitionId,
      3);
    if (lastRequest == null) {
      // If the datamart has never been loaded, there is no last load date
      return null;
    }
    String endDate = lastRequest.getRequestEndDateS();
    Calendar utcEndDate = null;
    try {
      // The stored string form is parsed as UTC, so it must hold UTC wall-clock time.
      utcEndDate = convertSimpleStringToUtcCalendar(endDate);
    } catch (ParseException e) {
      throw new AnalyticsDatamartServiceException(AnalyticsDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE, e);
    }
    return utcEndDate;
  }

  /**
   * Parses the simple string date time in the format yyyy-MM-dd HH:mm:ss.SSS and then returns the Calendar with UTC timezone.
   * 
   * @param stringDateTime
   *          string datetime to convert.
   * @return Calendar UTC calendar.
   * @throws ParseException
   *           if the string date is not in the format.
   */
  private static Calendar convertSimpleStringToUtcCalendar(String stringDateTime) throws ParseException {
    return convertSimpleStringToCalendar(stringDateTime, DateTimeZoneUtils.getJavaUtcTimeZone());
  }

  /**
   * Parses the simple string date time in the format yyyy-MM-dd HH:mm:ss.SSS and then returns a {@link Calendar} date with the specified
   * timezone.
   * 
   * @param dateTimeString
   *          string date to parse. In the format <code>yyyy-MM-dd HH:mm:ss.SSS</code>
   * @param timeZone
   *          time zone for the calendar returned. Can't be null.
   * @return {@link Calendar} with the specified timezone.
   * @throws ParseException
   *           if the string date is not in the format.
   */
  private static Calendar convertSimpleStringToCalendar(String dateTimeString, TimeZone timeZone) throws ParseException {
    Date date = parseFormattedString("yyyy-MM-dd HH:mm:ss.SSS", dateTimeString, timeZone);
    return convertDateToCalendar(date, timeZone);
  }

  /**
   * Returns a Calendar object for a specified time zone, from a java.util.Date object. Throws an exception if the java.util.Date is null.
   * 
   * @param date
   *          java.util.Date date to convert to {@link Calendar}.
   * @param timeZone
   *          time zone for the calendar returned. Can't be null.
   * @return a Calendar representation of the specified Date.
   */
  private static Calendar convertDateToCalendar(Date date, TimeZone timeZone) {
    // Check date param.
    if (date == null) {
      throw new IllegalArgumentException("Date parameter is null");
    }
    return convertMillisecondsToCalendar(date.getTime(), timeZone);
  }

  /**
   * Convert the milliseconds to Calendar date with the specified time zone.
   * 
   * @param timeInMilliseconds
   *          milliseconds to convert.
   * @param timeZone
   *          time zone for the calendar returned. Can't be null.
   * @return {@link Calendar} object with the specified timezone.
   */
  private static Calendar convertMillisecondsToCalendar(long timeInMilliseconds, TimeZone timeZone) {
    DateTimeZoneUtils.validateTimeZone(timeZone);
    // Create a new Calendar object with the specified time zone.
    Calendar convertedCalendar = Calendar.getInstance(timeZone);
    // Set the calendar's date and time.
    convertedCalendar.setTimeInMillis(timeInMilliseconds);
    // Forces the calendar fields to be computed.
    convertedCalendar.getTime();
    return convertedCalendar;
  }

  /**
   * Converts the simple date-time formatted string to java.util.Date object accordingly to the specified time zone.
   * 
   * @param stringFormat
   *          string format to follow.
   * @param stringToParse
   *          string to convert to {@link Date}.
   * @param timeZone
   *          time zone for the date in the string representation to parse.
   * @return java.util.Date created from the simple date time formatted string.
   * @throws ParseException
   *           if the string date is not in the format.
   */
  private static Date parseFormattedString(String stringFormat, String stringToParse, TimeZone timeZone) throws ParseException {
    // A blank string throws IllegalArgumentException rather than ParseException, so callers that
    // wrap ParseException in AnalyticsDatamartServiceException let it through unwrapped.
    if (StringUtils.isBlank(stringToParse)) {
      throw new IllegalArgumentException("String parameter to parse is null or empty.");
    }
    DateTimeZoneUtils.validateTimeZone(timeZone);
    // A new formatter is built on every call because SimpleDateFormat keeps mutable state and is
    // not thread-safe. parse reads from the start of the string and does not require all of it to
    // be consumed.
    DateFormat formatter = new SimpleDateFormat(stringFormat);
    formatter.setTimeZone(timeZone);
    return formatter.parse(stringToParse);
  }

  @Override
  public String getDatamartRunningFullLoadStartTime(List<Long> itemIds) {
    // Returns the earliest start time among the running full loads
    List<Calendar> lastLoadDates = new ArrayList<Calendar>();
    // Items with no running full load are skipped rather than ending the search.
    for (Long id: itemIds) {
      Calendar calendar = getInProgressFullLoadStartDate(id);
      if (calendar != null) {
        lastLoadDates.add(calendar);
      }
    }
    if (lastLoadDates.isEmpty()) {
      // An empty string, not null, means no full load is running for any item.
      return "";
    }
    Collections.sort(lastLoadDates);
    // This result is shown in the system default work schedule zone, unlike getDatamartLastLoad,
    // which uses the zone of the item's container.
    TimeZone defaultTimeZone = DateTimeZoneUtils.getTimeZone(_timeZoneProvider.getDefaultSystemWorkScheduleTimeZoneId());
    Calendar lastLoadDate = lastLoadDates.get(0);
    // Set time zone to system time zone.
    lastLoadDate.setTimeZone(defaultTimeZone);
    // Forces the calendar fields to be computed.
    lastLoadDate.getTime();

    return convertCalendarToSimpleString(lastLoadDate);
  }

  /**
   * Converts a {@link Calendar} date to string with format: <i>yyyy-MM-dd HH:mm:ss.SSS</i>.
   * 
   * @param calendar
   *          date to convert.
   * @return string representation of {@link Calendar} in format: <i>yyyy-MM-dd HH:mm:ss.SSS</i>
   */
  private static String convertCalendarToSimpleString(Calendar calendar) {
    if (calendar == null) {
      throw new IllegalArgumentException("Calendar parameter is null.");
    }
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    formatter.setTimeZone(calendar.getTimeZone());
    return formatter.format(calendar.getTime());
  }

  /**
   * Returns the start full load datamart time if it is currently running.
   * 
   * @param itemDefinitionId
   *          {@link DatamartMaintenanceRequest#getItemDefinitionId()}.
   * @return Calendar of the {@link DatamartMaintenanceRequest#getRequestDateS()} in UTC time zone. Null if no full load is running.
   */
  private Calendar getInProgressFullLoadStartDate(long itemDefinitionId) {
    // Take the first running full load request related to the item
    List<DatamartMaintenanceRequest> fullLoads = _defaultDatamartMaintenanceQueueDao.findByItemDefinitionIdAndRequestTypeAndState(
      itemDefinitionId, 0, 2);
    fullLoads.addAll(_defaultDatamartMaintenanceQueueDao.findByItemDefinitionIdAndRequestTypeAndState(Long.valueOf(itemDefinitionId),
      3, 2));

    Calendar utcDate = null;
    if (!fullLoads.isEmpty()) {
      try {
        // Takes the first element of the combined list, so a request of type 0 wins over one of
        // type 3 whatever their dates. Within one type, the DAO's order decides.
        utcDate = convertSimpleStringToUtcCalendar(fullLoads.get(0).getRequestDateS());
      } catch (ParseException ex) {
        throw new AnalyticsDatamartServiceException(AnalyticsDatamartServiceErrorCode.TIMESTAMP_PARSE_FAILURE, ex);
      }
    }
    return utcDate;
  }

  /**
   * Returns the last successfully full load datamart for the itemDefinitionId.
   * 
   * @param itemDefinitionId
   *          {@link DatamartMaintenanceHistory#getItemDefinitionId()}.
   * @return the last completed full load with begin and end dates, or null if there is none.
   */
  private DatamartMaintenanceHistory getLastFullLoad(long itemDefinitionId) {
    // Type 0 is tried first. Type 3 is only consulted when no type 0 record exists or it lacks a
    // begin or end date, since both dates are needed to compute a duration.
    DatamartMaintenanceHistory lastFullLoad = _defaultDatamartMaintenanceHistoryDao.getLastByItemDefinitionIdAndRequestTypeAndResult(
      itemDefinitionId, 0, 3);
    if (lastFullLoad != null && lastFullLoad.getRequestBeginDate() != null && lastFullLoad.getRequestEndDate() != null) {
      return lastFullLoad;
    }

    lastFullLoad = _defaultDatamartMaintenanceHistoryDao.getLastByItemDefinitionIdAndRequestTypeAndResult(itemDefinitionId,
      3, 3);
    if (lastFullLoad != null && lastFullLoad.getRequestBeginDate() != null && lastFullLoad.getRequestEndDate() != null) {
      return lastFullLoad;
    }

    return null;
  }

  @Override
  public String getLastDatamartFullLoadDurationInMinutes(List<Long> itemIds) {
    String estimation = "0";
    // Each item overwrites the previous estimate, so the result is the duration for the last item
    // in the list that has a complete full load. It is not a sum or a maximum. The result stays
    // "0" when no item has one.
    for (Long id: itemIds) {
      DatamartMaintenanceHistory fullLoad = getLastFullLoad(id);
      if (fullLoad != null) {
        long period = fullLoad.getRequestEndDate().getTimeInMillis() - fullLoad.getRequestBeginDate().getTimeInMillis();
        // Integer division truncates: 150000 ms gives 2, and 59999 ms gives 0.
        int periodInMinutes = (int) (period / MILLIS_IN_MINUTE);
        estimation = String.valueOf(periodInMinutes);
      }
    }
    return estimation;
  }

  /**
   * 60 seconds times 1000 milliseconds.
   */
  private static final int MILLIS_IN_MINUTE = 60000;

}
