package com.lorlarix.footprints.business.calendar.schedule;

import com.google.common.collect.Iterables;
import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.calendar.CalendarServiceErrorCode;
import com.lorlarix.footprints.business.calendar.CalendarServiceException;
import com.lorlarix.footprints.business.calendar.content.CalendarContentHelper;
import com.lorlarix.footprints.business.calendar.model.filter.ItemFilter;
import com.lorlarix.footprints.business.calendar.query.CalendarQueryProcessor;
import com.lorlarix.footprints.business.calendar.service.AvailabilityExpander;
import com.lorlarix.footprints.business.calendar.util.WorkScheduleUtils;
import com.lorlarix.footprints.business.container.datamart.ContainerDatamartService;
import com.lorlarix.footprints.core.caching.CacheConfigurationInfo;
import com.lorlarix.footprints.core.caching.CacheEvictionPolicy;
import com.lorlarix.footprints.core.caching.CacheTransactionMode;
import com.lorlarix.footprints.core.caching.CacheValueLoader;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ContentItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.schedule.WorkScheduleType;
import com.lorlarix.footprints.core.domain.business.calendar.util.ICalendarUtils;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ContainerPermission;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.systemtime.TimeZoneProvider;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.component.Available;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.property.DateProperty;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Duration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The default implementation of the {@link WorkScheduleManager}.
 * 
 */
@Component
public class DefaultWorkScheduleManager implements WorkScheduleManager {

    /** Initialize log. */
    private static final Log LOG = LogFactory.getLog();

    /** Default name for Work Schedule. */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Work Schedule Name", usageType = StringUsageType.LABEL)
    public static final String NAME_LABEL = "Work Schedule Name";

    /** Default name for Work Schedule Description. */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Description", usageType = StringUsageType.LABEL)
    public static final String DESCRIPTION_LABEL = "Description";

    /** Default name for Personal Work Schedule. */
    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "Personal Work Schedule", usageType = StringUsageType.LABEL)
    public static final String PERSONAL_WORK_SCHEDULE = "Personal Work Schedule";

    /** Default name for Work Schedule that comes out of the box. */
    @TranslatableSpecification(namespace = TranslationNamespace.CALENDAR, element = "Normal Work Week", usageType = StringUsageType.LABEL)
    public static final String BUILT_IN_WORK_SCHEDULE_NAME = "Normal Work Week";

    /** Minimum number of days of the observed period when searching for a start or end date. */
    public static final int PERIOD_EXPANSION_DAYS = 7;

    /** The maximum number of week expansions. */
    private static final int MAX_PERIOD_EXPANSIONS_COUNT = 1000000000;

    /** Number of days in a week; also the Joda-Time value of Sunday, used as the first day of the week. */
    private static final int DAYS_PER_WEEK = 7;

    /** Initialize number of hours in a day. */
    private static final int HOURS_PER_DAY = 24;

    /** Name of the System Work Schedule Cache. */
    static final String SYSTEM_SCHEDULE_CACHE = "SystemScheduleCache";

    /** Name of the Schedule By Container Id Cache. */
    static final String SCHEDULE_BY_CONTAINER_ID_CACHE = "ScheduleByContainerIdCache";

    /** Initialize cache size. */
    private static final int CACHE_SIZE = 100;

    /** Initialize time to live minutes for cache. */
    private static final int TIME_TO_LIVE_IN_MINUTES = 60 * 24;

    /** The {@link ContainerDatamartService} object. */
    @Autowired
    private ContainerDatamartService _defaultContainerDatamartService;

    /** The {@link EntityFactory} object. */
    @Autowired
    private EntityFactory _entityFactory;

    /** The {@link CalendarQueryProcessor} object. */
    @Autowired
    private CalendarQueryProcessor _queryProcessor;

    /** Autowired {@link SystemTimeService} instance. */
    @Autowired
    private SystemTimeService _systemTimeService;

    /** The {@link ScheduleFilterFactory} object. */
    @Autowired
    private ScheduleFilterFactory _scheduleFilterFactory;

    /** Autowired {@link CachingService} instance. */
    @Autowired
    private CachingService _cachingService;

    /** The {@link WorkScheduleRemoveValidator} object. */
    @Autowired
    private WorkScheduleRemoveValidator _workScheduleRemoveValidator;

    /** The {@link ReportingScheduleHelper} object. */
    @Autowired
    private ReportingScheduleHelper _reportingScheduleHelper;

    /** The {@link DateTimeFieldHelper} object. */
    @Autowired
    private DateTimeFieldHelper _dateTimeFieldHelper;

    /** The TimeZoneProvider. */
    @Autowired
    private TimeZoneProvider _timeZoneProvider;

    /** The {@link CalendarContentHelper} object. */
    @Autowired
    private CalendarContentHelper _calendarContentHelper;

    /**
     * Sets the {@link CalendarContentHelper} object.
     * 
     * @param calendarContentHelper
     *            The {@link CalendarContentHelper} object
     */
    protected void setDateTimeFieldHelper(final CalendarContentHelper calendarContentHelper) {
        _calendarContentHelper = calendarContentHelper;
    }

    /**
     * Method returns {@link CalendarContentHelper} object if available.
     * If the object is NOT available the {@link BusinessSpringContext#getBean(Class)} is called.
     * 
     * @return {@link CalendarContentHelper} object
     */
    private CalendarContentHelper getCalendarContentHelper() {
        if (_calendarContentHelper == null) {
            _calendarContentHelper = BusinessSpringContext.getBean(CalendarContentHelper.class);
        }
        return _calendarContentHelper;
    }

    /**
     * Creates the built-in default system Work Schedule.
     * 
     * @param ownerCalendar
     *            The owner calendar
     * @param workWeek
     *            The work week availability items
     * @param localTimeZoneId
     *            The time zone id of the work schedule
     * @return the created Work Schedule
     */
    @Transactional
    public ScheduleCollectionItem createBuiltInSystemWorkSchedule(
            final HomeCollectionItem ownerCalendar, final Iterable<AvailabilityItem> workWeek, final String localTimeZoneId) {
        return createWorkSchedule(ownerCalendar, BUILT_IN_WORK_SCHEDULE_NAME, BUILT_IN_WORK_SCHEDULE_NAME, true, workWeek, localTimeZoneId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem createPersonalWorkSchedule(final HomeCollectionItem ownerCalendar, final String timeZone) {
        final ScheduleCollectionItem defaultSystemWorkSchedule = getDefaultSystemWorkScheduleInternal();
        final ItemFilter filter = _scheduleFilterFactory.createAvailabilityFilter(defaultSystemWorkSchedule.getId());
        final Set<AvailabilityItem> items = getCalendarContentHelper().findItems(filter);
        final Collection<AvailabilityItem> defaultAvailabilities = new HashSet<AvailabilityItem>();
        for (final AvailabilityItem item : items) {
            // new calendar item should be created with new UID on repository layer
            final String uid = _entityFactory.generateUid();
            final AvailabilityItem itemCopy = item.createSame(uid);
            defaultAvailabilities.add(itemCopy);
        }
        return createWorkSchedule(ownerCalendar, PERSONAL_WORK_SCHEDULE, PERSONAL_WORK_SCHEDULE, true, defaultAvailabilities, timeZone);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem createSystemWorkSchedule(final ScheduleCollectionItem schedule, final WorkWeek workWeek,
            final List<Long> assignedContainers) {
        final HomeCollectionItem systemCalendar = getSystemCalendar();
        validateSystemWorkSchedule(schedule, schedule.getId(), systemCalendar.getId());
        final List<ScheduleCollectionItem> updatedSchedules = assignContainers(schedule, assignedContainers);
        // persist with Date validation
        final ScheduleCollectionItem persistedSchedule = addScheduleCollectionItem(systemCalendar, schedule);
        final ScheduleCollectionItem createdSchedule = addWorkWeek(workWeek, persistedSchedule, persistedSchedule.getTimeZoneId());
        for (final ScheduleCollectionItem updatedSchedule : updatedSchedules) {
            updateSystemScheduleCache(updatedSchedule);
        }
        updateSystemScheduleCache(createdSchedule);

        // The Workspace DataMart objects needs to be re-populated if workSchedule created with assignedContainers and is default.
        requestUpdateOfDatamarts(persistedSchedule);

        return createdSchedule;
    }

    @Override
    public void persistWorkSchedule(final String uid, final ScheduleCollectionItem newSchedule, final WorkWeek workWeek,
            final List<Long> assignedContainers) {
        final ScheduleCollectionItem currentSchedule = getCalendarContentHelper().getItemOfClass(uid, ScheduleCollectionItem.class);

        // is system schedule?
        final boolean isSystemSchedule = currentSchedule.getOwner() == null;
        if (isSystemSchedule) {
            persistSystemWorkSchedule(uid, currentSchedule, newSchedule, workWeek, assignedContainers);
        }
        updateWorkWeek(uid, currentSchedule.getTimeZoneId(), workWeek);
        if (isSystemSchedule) {
            updateSystemScheduleCache(getWorkSchedule(uid));
        }
    }

    /**
     * Replaces the work week of the given Work Schedule.
     * 
     * @param scheduleUid
     *            The Work Schedule uid
     * @param timeZoneId
     *            The time zone id of the work week
     * @param workWeek
     *            The new {@link WorkWeek}
     */
    public void updateWorkWeek(final String scheduleUid, final String timeZoneId, final WorkWeek workWeek) {
        clearWorkWeek(scheduleUid);

        // create new Availability items for Week Work Schedule
        final ScheduleCollectionItem schedule = getCalendarContentHelper().getItemOfClass(scheduleUid, ScheduleCollectionItem.class);
        addWorkWeek(workWeek, schedule, timeZoneId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AvailabilityItem addHoliday(final String scheduleUid, final AvailabilityItem availabilityItem) {
        final ScheduleCollectionItem calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, ScheduleCollectionItem.class);
        availabilityItem.setOwner(calendarItem.getOwner());
        return getCalendarContentHelper().createContent(calendarItem, availabilityItem);
    }

    @Override
    public AvailabilityItem updateHoliday(final AvailabilityItem availabilityItem) {
        return getCalendarContentHelper().updateContent(availabilityItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeHoliday(final String scheduleUid, final String holidayUid) {
        final CollectionItem calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
        final AvailabilityItem scheduleItem = getCalendarContentHelper().getItemOfClass(holidayUid, AvailabilityItem.class);
        getCalendarContentHelper().removeItemFromCollection(scheduleItem, calendarItem);
    }

    /**
     * Creates an {@link AvailabilityItem} from an iCalendar stream.
     * 
     * @param inputStream
     *            The iCalendar stream
     * @return the created {@link AvailabilityItem}
     */
    public AvailabilityItem createAvailabilityItem(final InputStream inputStream) {
        try {
            final net.fortuna.ical4j.model.Calendar availabilityCalendar = readCalendar(inputStream);
            // generate uid to set at availability item and vAvailability component
            final String uid = _entityFactory.generateUid();
            final VAvailability vAvailability = ICalendarUtils.getVAvailability(availabilityCalendar);
            ICalendarUtils.setXProperty("UID", uid, vAvailability);
            final AvailabilityItem availability = _entityFactory.createAvailability();
            availability.setUid(uid);
            availability.setAvailabilityCalendar(availabilityCalendar);
            availability.getAvailabilityCalendar().validate(true);
            return availability;
        } catch (final Throwable e) {
            throw new CalendarServiceException(CalendarServiceErrorCode.INVALID_ICALENDAR, e);
        }
    }

    @Override
    public void removeWorkSchedule(final String uid) {
        final ScheduleCollectionItem schedule = getCalendarContentHelper().getItemOfClass(uid, ScheduleCollectionItem.class);

        // work schedule has assigned containers?
        _workScheduleRemoveValidator.validateWorkScheduleBeforeRemove(schedule);

        _reportingScheduleHelper.removeReportingSchedule(schedule);
        getCalendarContentHelper().removeItem(schedule);

        _cachingService.removeObject(SYSTEM_SCHEDULE_CACHE, uid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem changeDefaultSystemWorkSchedule(final String defaultScheduleUid) {
        final ScheduleCollectionItem oldDefaultWorkSchedule = getDefaultSystemWorkScheduleInternal();
        if (oldDefaultWorkSchedule.getUid().equals(defaultScheduleUid)) {
            // schedule is default
            return oldDefaultWorkSchedule;
        }
        final ScheduleCollectionItem newDefaultWorkSchedule = getCalendarContentHelper().getItemOfClass(defaultScheduleUid,
                ScheduleCollectionItem.class);
        newDefaultWorkSchedule.setDefault(true);
        oldDefaultWorkSchedule.setDefault(false);
        final ScheduleCollectionItem updatedOldSchedule = getCalendarContentHelper().updateCollection(oldDefaultWorkSchedule);
        final ScheduleCollectionItem schedule = getCalendarContentHelper().updateCollection(newDefaultWorkSchedule);

        updateSystemScheduleCache(schedule);
        updateSystemScheduleCache(updatedOldSchedule);

        // The Workspace DataMart objects needs to be re-populated if default workSchedule changed.
        requestUpdateOfDatamarts(newDefaultWorkSchedule);

        return schedule;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem assignToContainer(final String scheduleUid, final Long containerId) {
        final ScheduleCollectionItem schedule = getCalendarContentHelper().getItemOfClass(scheduleUid, ScheduleCollectionItem.class);
        final List<Long> assignedConatienrs = schedule.getAssignedConatienrs();
        if (assignedConatienrs.contains(containerId)) {
            LOG.info("ConatinerId = '{0}' is already assigned to Work Schedule uid = '{1}'.", containerId, scheduleUid);
        } else {
            final CollectionItem containerCalendar = getCalendarContentHelper().getWorkspaceCalendarByDefinitionId(containerId);
            final ScheduleCollectionItem oldSchedule = removeDefaultWorkScheduleFromContainer(containerCalendar);
            schedule.assignToContainer(containerCalendar);
            final ScheduleCollectionItem persistedSchedule = getCalendarContentHelper().updateCollection(schedule);

            updateSystemScheduleCache(persistedSchedule);
            updateSystemScheduleCache(oldSchedule);

            // The Workspace DataMart objects needs to be re-populated if workSchedule assigned containers changed.
            requestUpdateOfDatamarts(persistedSchedule);
        }
        return schedule;
    }

    @Override
    public ScheduleCollectionItem assignInitialScheduleToContainer(final CollectionItem containerCalendar) {
        final ScheduleCollectionItem schedule = getDefaultSystemWorkScheduleInternal();
        schedule.assignToContainer(containerCalendar);
        getCalendarContentHelper().updateCollection(schedule);
        updateSystemScheduleCache(schedule);
        return schedule;
    }

    @Override
    public void removeDefaultWorkScheduleFromContainer(final Long containerId) {
        final CollectionItem containerCalendar = getCalendarContentHelper().getWorkspaceCalendarByDefinitionId(containerId);
        final ScheduleCollectionItem scheduleCollectionItem = removeDefaultWorkScheduleFromContainer(containerCalendar);
        _cachingService.removeObject(SCHEDULE_BY_CONTAINER_ID_CACHE, containerId);
        updateSystemScheduleCache(scheduleCollectionItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterable<ScheduleCollectionItem> findAllSystemWorkSchedules() {
        return _cachingService.getAllObjects(SYSTEM_SCHEDULE_CACHE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem getWorkSchedule(final String scheduleUid) {
        return getCalendarContentHelper().getItemOfClass(scheduleUid, ScheduleCollectionItem.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<AvailabilityItem> findWorkWeekAvailabilityItems(final String scheduleUid) {
        final CollectionItem workSchedule = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
        return findWorkWeekAvailabilityItems(workSchedule);
    }

    @Override
    public WorkWeek getWorkWeek(final CollectionItem workSchedule) {
        final Set<AvailabilityItem> items = findWorkWeekAvailabilityItems(workSchedule);
        final WorkWeek workWeek = new WorkWeek();
        for (final AvailabilityItem item : items) {
            final WorkDay workDay = WorkScheduleUtils.toWorkDay(item);
            workWeek.add(workDay);
        }
        return workWeek;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AvailabilityItem> findHolidays(final String scheduleUid) {
        final CollectionItem calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
        final ItemFilter filter = _scheduleFilterFactory.createHolidayFilter(calendarItem.getId());
        final Set<Item> items = getCalendarContentHelper().findItems(filter);
        final List<AvailabilityItem> availabilityItems = new ArrayList<AvailabilityItem>();
        for (final Item item : items) {
            availabilityItems.add((AvailabilityItem) item);
        }
        return availabilityItems;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AvailabilityItem getHoliday(final String scheduleUid, final String holidayUid) {
        final CollectionItem calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
        final AvailabilityItem holidayItem = getCalendarContentHelper().getItemOfClass(holidayUid, AvailabilityItem.class);
        if (holidayItem.getParents().contains(calendarItem) && WorkScheduleType.isHoliday(holidayItem.getType())) {
            return holidayItem;
        } else {
            final String itemName = calendarItem.getName();
            throw new CalendarServiceException(CalendarServiceErrorCode.CALENDAR_ITEM_NOT_FOUND, new String[] { itemName });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBusy(final String scheduleUid) {
        // take minutes and seconds from now time
        final DateTime when = _systemTimeService.getCurrentUtcDateTime();
        return isBusy(scheduleUid, when);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(final String scheduleUid, final DateTime when) {
        return !isBusy(scheduleUid, when);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean isAvailable(final String scheduleUid) {
        return !isBusy(scheduleUid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DateTime calculateEndDate(final String workScheduleUid, final DateTime startDate, final long duration) {
        final ScheduleCollectionItem schedule = getScheduleCollectionItemByUid(workScheduleUid);
        return calculateEndDate(schedule, startDate, duration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DateTime calculateEndDate(final String scheduleUid, final DateTime startDate, final long days, final long hours) {
        long duration = 0;
        final ScheduleCollectionItem schedule = getScheduleCollectionItemByUid(scheduleUid);
        if (schedule != null) {
            final long hoursInWorkDay = schedule.getHoursInWorkDay();
            duration = (days * hoursInWorkDay + hours) * DateTimeZoneUtils.MILLIS_PER_HOUR;
        } else {
            duration = days * DateTimeZoneUtils.MILLIS_PER_DAY + hours * DateTimeZoneUtils.MILLIS_PER_HOUR;
        }
        return calculateEndDate(schedule, startDate, duration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DateTime calculateEndDate(final String scheduleUid, final DateTime startDate, final String timeUnit, final BigDecimal duration,
            final long additionalTimeMs) {
        Validate.notNull(duration);
        long hoursInWorkDay;
        long daysInWorkWeek;
        final ScheduleCollectionItem schedule = getScheduleCollectionItemByUid(scheduleUid);
        if (schedule == null) {
            hoursInWorkDay = HOURS_PER_DAY;
            daysInWorkWeek = DAYS_PER_WEEK;
        } else {
            hoursInWorkDay = schedule.getHoursInWorkDay();
            daysInWorkWeek = schedule.getDaysInWorkWeek();
        }
        final long durationMs = calculateDurationInMs(timeUnit, duration, hoursInWorkDay, daysInWorkWeek) + additionalTimeMs;
        return calculateEndDate(schedule, startDate, durationMs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DateTime calculateStartDate(final String workScheduleUid, final DateTime endDate, final long duration) {
        final Set<AvailabilityItem> availabilityItems = getAvailabilityItems(workScheduleUid);
        if (availabilityItems == null) {
            return endDate.withDurationAdded(duration, -1);
        } else {
            final int days = getPeriodExpansionDays(duration);

            DateTime adjustedEndDate = endDate;
            DateTime startDate = endDate.minusDays(days);

            if (!hasAvailableWorkWeekTime(availabilityItems, endDate)) {
                throw new IllegalArgumentException("Start date not found!");
            }

            long accountedDuration = 0;

            for (int counter = 0; counter < MAX_PERIOD_EXPANSIONS_COUNT && accountedDuration >= 0; counter++) {
                final Period observedPeriod = createPeriod(startDate, adjustedEndDate);

                final PeriodList availablePeriods = AvailabilityExpander.getAvailablePeriods(availabilityItems, observedPeriod);

                final long availableDuration = calculateDuration(availablePeriods);
                final long previousPeriodsDuration = accountedDuration;
                accountedDuration += availableDuration;

                if (duration - accountedDuration < 0) {
                    final long offset = duration - previousPeriodsDuration;

                    return AvailabilityExpander.findMatchingStartDate(availablePeriods, offset);
                }

                // Increase the size of the observed period by one week.
                adjustedEndDate = startDate;
                startDate = adjustedEndDate.minusDays(DAYS_PER_WEEK);
            }

            throw new IllegalArgumentException("Start date not found!");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long calculateDuration(final String workScheduleUid, final DateTime startDate, final DateTime endDate) {
        final Set<AvailabilityItem> availabilityItems = getAvailabilityItems(workScheduleUid);
        if (availabilityItems == null) { // if no work schedule assigned, assume 24x7
            final Duration duration = new Duration(startDate, endDate);
            return duration.getMillis();
        } else {
            final Period observedPeriod = createPeriod(startDate, endDate);
            final PeriodList availablePeriods = AvailabilityExpander.getAvailablePeriods(availabilityItems, observedPeriod);
            return calculateDuration(availablePeriods);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWorkScheduleUid(final Long userId) {
        final CalendarContentHelper calendarContentHelper = getCalendarContentHelper();
        final ScheduleCollectionItem workSchedule = calendarContentHelper.getPersonalWorkScheduleByUserId(userId);
        return workSchedule.getUid();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem getWorkScheduleForContainer(final Long containerId) {
        Validate.notNull(containerId, "Definition id is null");

        final Serializable uid = _cachingService.getObject(SCHEDULE_BY_CONTAINER_ID_CACHE, containerId);
        if (uid != null) {
            final Serializable schedule = _cachingService.getObject(SYSTEM_SCHEDULE_CACHE, uid);
            if (schedule != null) {
                return (ScheduleCollectionItem) schedule;
            }
        }

        throw new IllegalArgumentException("Definition doesn't have assigned Work Schedule!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleCollectionItem getDefaultSystemWorkSchedule() {
        return getWorkScheduleForContainer(OwnerId.TENANT_PARTITION.getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DateTime[] getWidestWorkDayBoundaries(final Long userId, final String timeZoneId) {
        DateTime boundryStart = null;
        DateTime boundryEnd = null;
        final String workScheduleUid = getWorkScheduleUid(userId);
        final Period observedPeriod = getWeekPeriod();
        final Set<AvailabilityItem> availabilityItems = findAvailabilityItems(workScheduleUid, observedPeriod);

        // Find the available periods in the work week
        final PeriodList availablePeriods = AvailabilityExpander.getAvailablePeriods(availabilityItems, observedPeriod);
        final TimeZone timeZone = IcalDateTimeZoneUtils.getIcalTimeZone(timeZoneId);
        availablePeriods.setTimeZone(timeZone);

        final DateTimeComparator comparator = DateTimeComparator.getTimeOnlyInstance();

        // Find the widest daily boundaries
        for (final Object object : availablePeriods) {
            final Period period = (Period) object;
            final long duration = AvailabilityExpander.convertDurToMilliseconds(period.getDuration());
            if (duration >= DateTimeZoneUtils.MILLIS_PER_DAY) {
                // An available period spans at least a whole day, no day boundaries
                return new DateTime[] { null, null };
            }
            // Find the start time of the widest work day
            final DateTime start = IcalDateTimeZoneUtils.convertToJodaDateTime(period.getStart());
            if (boundryStart == null || comparator.compare(start, boundryStart) < 0) {
                boundryStart = start;
            }
            // Find the end time of the widest work day
            final DateTime end = IcalDateTimeZoneUtils.convertToJodaDateTime(period.getEnd());
            if (boundryEnd == null || comparator.compare(end, boundryEnd) > 0) {
                boundryEnd = end;
            }
        }
        return new DateTime[] { boundryStart, boundryEnd };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updatePersonalScheduleTimeZone(final Long userId, final String newTimeZoneId) {
        final ScheduleCollectionItem personalSchedule = getCalendarContentHelper().getPersonalWorkScheduleByUserId(userId);
        final String oldTimeZoneId = personalSchedule.getTimeZoneId();

        // if time zone id has changed
        if (oldTimeZoneId.equals(newTimeZoneId)) {
            LOG.debug("Time Zone was not updated because it wasn't changed.");
        } else {
            // update availability items with new time zone
            DateTimeZoneUtils.validateTimeZoneId(newTimeZoneId);
            personalSchedule.setTimeZoneId(newTimeZoneId);
            final ScheduleCollectionItem persistedSchedule = getCalendarContentHelper().updateCollection(personalSchedule);
            final Set<AvailabilityItem> availabilityItems = findAvailabilityItems(persistedSchedule.getId());
            updateAvailabilityItemsTimeZone(availabilityItems, newTimeZoneId);
            // update reporting schedule with new time zone
            _reportingScheduleHelper.updateReportingSchedule(persistedSchedule);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PeriodList findNotAvailablePeriods(final String scheduleUid, final DateTime start, final DateTime end) {
        final Period initPeriod = createPeriod(start, end);
        final Set<AvailabilityItem> availabilityItems = findAvailabilityItems(scheduleUid, initPeriod);
        // convert local timezone datetime from UI to UTC datetime
        final net.fortuna.ical4j.model.DateTime startDate = IcalDateTimeZoneUtils.getUtcDateTimeInstance(start);
        final net.fortuna.ical4j.model.DateTime endDate = IcalDateTimeZoneUtils.getUtcDateTimeInstance(end);
        final Period period = new Period(startDate, endDate);
        return AvailabilityExpander.getBusyPeriods(availabilityItems, period);
    }

    /**
     * Finds a system Work Schedule in the same time zone whose work week is equivalent to the given one.
     * 
     * @param newWorkWeek
     *            The {@link WorkWeek} to match
     * @param timeZoneId
     *            The time zone id
     * @return the matching system Work Schedule or null
     */
    public ScheduleCollectionItem findMatchingSystemWorkSchedule(final WorkWeek newWorkWeek, final String timeZoneId) {
        final Period nextWeekPeriod = getNextWeekPeriod();
        // Find the available periods in the week for the new work week
        final List<AvailabilityItem> availabilityItems = convertToAvailabilityItems(newWorkWeek, timeZoneId);
        final PeriodList newAvailablePeriods = AvailabilityExpander.getAvailablePeriods(availabilityItems, nextWeekPeriod);
        // Find all of the system schedules in the same time zone
        final Iterable<ScheduleCollectionItem> allSystemWorkSchedules = findAllSystemWorkSchedulesInternal();
        for (final ScheduleCollectionItem systemWorkSchedule : allSystemWorkSchedules) {
            if (systemWorkSchedule.getTimeZoneId().equals(timeZoneId)) {
                // Find the available periods in the week for the system work schedule
                final Set<AvailabilityItem> workWeek = findWorkWeekAvailabilityItems(systemWorkSchedule);
                final PeriodList availablePeriods = AvailabilityExpander.getAvailablePeriods(workWeek, nextWeekPeriod);
                // Determine if the new work week is equivalent to any existing work week
                if (newAvailablePeriods.equals(availablePeriods)) {
                    return systemWorkSchedule;
                }
            }
        }
        return null;
    }

    @Override
    public String getWorkScheduleNameByUid(final String uid) {
        if (StringUtils.isBlank(uid)) {
            return null;
        }
        try {
            final ScheduleCollectionItem workSchedule = (ScheduleCollectionItem) _cachingService.getObject(SYSTEM_SCHEDULE_CACHE, uid);
            return workSchedule.getDisplayName();
        } catch (final Throwable th) {
            // If work schedule was removed or doesn't exist by any reason return null.
            return null;
        }
    }

    // ==================================================================
    // package level methods
    // ==================================================================

    /**
     * Gets first day of the week.
     * 
     * @return the first day of the week
     */
    int getFirstDayOfWeek() {
        return DAYS_PER_WEEK;
    }

    /**
     * Gets the {@link AvailabilityItem} {@link Set} objects.
     * 
     * @param scheduleUid
     *            The schedule {@link CollectionItem} id
     * @return the {@link AvailabilityItem} {@link Set} objects
     */
    Set<AvailabilityItem> findAvailabilityItems(final String scheduleUid) {
        CollectionItem calendarItem = (ScheduleCollectionItem) _cachingService.getObject(SYSTEM_SCHEDULE_CACHE, scheduleUid);
        if (calendarItem != null) {
            LOG.debug("Getting Availability Items from cached system work schedule");
            final Set<Item> setOfItems = calendarItem.getChildren();
            final Set<AvailabilityItem> setOfAvailabilityItems = new HashSet<AvailabilityItem>();

            // convert item set into an availability item set before matching to the helper method below
            for (final Item item : setOfItems) {
                if (item instanceof AvailabilityItem) {
                    setOfAvailabilityItems.add((AvailabilityItem) item);
                }
            }

            // Compare the cached results with results got from calling helper method.
            if (LOG.isTraceEnabled()) {
                if (getCalendarContentHelper() != null) {
                    calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
                    final Set<AvailabilityItem> helperMethod = findAvailabilityItems(calendarItem.getId());
                    final boolean areBothEqual = helperMethod.equals(setOfAvailabilityItems);
                    final boolean doesHelperContainAllCached = helperMethod.containsAll(setOfAvailabilityItems);
                    final boolean doesCachedContainAllHelper = setOfAvailabilityItems.containsAll(helperMethod);
                    LOG.trace("Comparing results of calling helper method and getting values from the cached system " +
                            "work schedule. Equals operator: {0}. Helper contains all cached: {1}. Cached contains all Helper: {2}.",
                            areBothEqual, doesHelperContainAllCached, doesCachedContainAllHelper);
                } else {
                    LOG.trace(
                            "Could not find availability items for Schedule ID={0} because Calendar Content Helper reference is null.",
                            scheduleUid);
                }
            }
            return setOfAvailabilityItems;
        } else {

            // Without caching set, this query can be slow. Could be a significant quantity of ScheduleCollectionItem instances.
            // And lots of Users with lots of personal calendars and work schedules.

            LOG.debug(
                    "Getting Availability Items from calendar helper method. This could be slow with large amounts of calendar data " +
                            "like lots of users with personal calendars and work schedules.");
            calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
            return findAvailabilityItems(calendarItem.getId());
        }
    }

    /**
     * Gets the suited {@link AvailabilityItem} {@link Set} objects for the specified {@link Period}.
     * 
     * @param scheduleUid
     *            The schedule {@link CollectionItem} id
     * @param period
     *            The {@link Period}
     * @return the suited {@link AvailabilityItem} {@link Set} objects
     */
    Set<AvailabilityItem> findAvailabilityItems(final String scheduleUid, final Period period) {
        final Set<AvailabilityItem> allSchedules = findAvailabilityItems(scheduleUid);
        final Set<AvailabilityItem> items = new HashSet<>();
        for (final AvailabilityItem item : allSchedules) {
            if (item.getType() == WorkScheduleType.WEEK || isItemSuits(item, period)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Updates container's assigned Work Schedule.
     * 
     * @param schedule
     *            new Work Schedule
     * @param assignedContainers
     *            The {@link Collection} of ids of updated {@link ScheduleCollectionItem}.
     * @return List of re-assigned ScheduleCollectionItems.
     */
    List<ScheduleCollectionItem> updateAssignedContainers(final ScheduleCollectionItem schedule,
            final Collection<Long> assignedContainers) {
        Collection<Long> newContainers;
        final List<Long> oldAssignedContainers = schedule.getAssignedConatienrs();
        if (CollectionUtils.isNotEmpty(oldAssignedContainers)) {
            newContainers = CollectionUtils.subtract(assignedContainers, oldAssignedContainers);
        } else {
            newContainers = assignedContainers;
        }
        final Collection<Long> removedContainers = CollectionUtils.subtract(oldAssignedContainers, assignedContainers);
        for (final Long removedContainer : removedContainers) {
            if (hasContainerAdministrationPermission(removedContainer)) {
                throw new CalendarServiceException(CalendarServiceErrorCode.DEFAULT_CONTAINER_WORK_SCHEDULE_NOT_DEFINED);
            }
        }
        // update new containers
        return assignContainers(schedule, new ArrayList<Long>(newContainers));
    }

    /**
     * Converts {@link WorkWeek} object to a list of {@link AvailabilityItem} objects.
     * 
     * @param workWeek
     *            The {@link WorkWeek} object
     * @param timeZoneId
     *            The time zone id of work schedule
     * @return list of {@link AvailabilityItem} objects
     */
    List<AvailabilityItem> convertToAvailabilityItems(final WorkWeek workWeek, final String timeZoneId) {
        final List<WorkDay> workDays = workWeek.getWorkDays();
    
        final List<AvailabilityItem> availabilityItems = new ArrayList<>();
        for (final WorkDay workDay : workDays) {
            final AvailabilityItem availability = _entityFactory.createAvailability();
    
            if (StringUtils.isBlank(workDay.getUid())) {
                final String uid = _entityFactory.generateUid();
                workDay.setUid(uid);
            }
    
            final AvailabilityItem availabilityItem = WorkScheduleUtils.fromWorkDay(workDay, timeZoneId, availability);
            availabilityItems.add(availabilityItem);
        }
        return availabilityItems;
    }

    /**
     * Calculates the duration in ms based on targetValue type, number hours per day and number of days per week for user select on the task screen.
     * 
     * @param targetValue
     *            inut value. (ex:2 22 3 )
     * @param unit
     *            Unit of duration. (ex: Hours , days , weeks , minute)
     * @param hoursPerDay
     *            no of Hours in per Day.
     * @param daysPerWeek
     *            no of Days in per Week.
     * @return duration in milli seconds.
     */
    long calculateDurationInMs(final String unit, final BigDecimal targetValue, final long hoursPerDay, final long daysPerWeek) {
        long multiplier;
        switch (unit) {
            case "weeks":
                multiplier = daysPerWeek * hoursPerDay * DateTimeZoneUtils.MILLIS_PER_HOUR;
                break;
            case "days":
                multiplier = hoursPerDay * DateTimeZoneUtils.MILLIS_PER_HOUR;
                break;
            case "hours":
                multiplier = DateTimeZoneUtils.MILLIS_PER_HOUR;
                break;
            case "minutes":
                multiplier = DateTimeZoneUtils.MILLIS_PER_MINUTE; // get minute in milliseconds
                break;
            default:
                // if a non handled value is passed, it will assume hours.
                multiplier = DateTimeZoneUtils.MILLIS_PER_HOUR; // get hours in milliseconds
                LOG.warn("Unknown unit: " + unit + ", using hours for duration calculation.");
                break;
        }
        BigDecimal result = new BigDecimal(multiplier);
        result = result.multiply(targetValue);
        return result.longValue();
    }

    /**
     * Gets the system Work Schedule for the given uid; "0" stands for the default system Work Schedule.
     * 
     * @param schduleUID
     *            The Work Schedule uid
     * @return the Work Schedule, or null if the uid is blank or "-1"
     */
    ScheduleCollectionItem getScheduleCollectionItemByUid(final String schduleUID) {
        if (StringUtils.isBlank(schduleUID) || schduleUID.equals("-1")) {
            return null;
        }
        ScheduleCollectionItem schedule;
        if (schduleUID.equals("0")) {
            schedule = getDefaultSystemWorkSchedule();
        } else {
            schedule = (ScheduleCollectionItem) _cachingService.getObject(SYSTEM_SCHEDULE_CACHE, schduleUID);
        }
        return schedule;
    }

    /**
     * Calculates the end date by adding the given working duration to the start date.
     * 
     * @param schedule
     *            The Work Schedule, or null for 24x7
     * @param startDate
     *            The start date
     * @param duration
     *            The duration in milliseconds
     * @return the end date
     */
    DateTime calculateEndDate(final ScheduleCollectionItem schedule, final DateTime startDate, final long duration) {
        Validate.notNull(startDate);
        if (schedule == null) { // if no work schedule assigned, assume 24x7
            return startDate.withDurationAdded(duration, 1);
        } else {
            final Set<AvailabilityItem> availabilityItems = findAvailabilityItems(schedule.getUid());
            final int days = getPeriodExpansionDays(duration);

            DateTime adjustedStartDate = startDate;
            DateTime endDate = startDate.plusDays(days);

            if (!hasAvailableWorkWeekTime(availabilityItems, startDate)) {
                throw new IllegalArgumentException("End date not found!");
            }

            long accountedDuration = 0;

            for (int counter = 0; counter < MAX_PERIOD_EXPANSIONS_COUNT && accountedDuration >= 0; counter++) {
                final Period observedPeriod = createPeriod(adjustedStartDate, endDate);

                final PeriodList availablePeriods = AvailabilityExpander.getAvailablePeriods(availabilityItems, observedPeriod);

                final long availableDuration = calculateDuration(availablePeriods);
                final long previousPeriodsDuration = accountedDuration;
                accountedDuration += availableDuration;

                if (duration - accountedDuration < 0) {
                    final long offset = duration - previousPeriodsDuration;

                    return AvailabilityExpander.findMatchingDate(availablePeriods, offset);
                }

                // Increase the size of the observed period by one week.
                adjustedStartDate = endDate;
                endDate = adjustedStartDate.plusDays(DAYS_PER_WEEK);
            }

            throw new IllegalArgumentException("End date not found!");
        }
    }

    /**
     * Returns true if user has administrator permissions for the specified containerId.
     * 
     * @param containerId
     *            The container id
     * @return true if user has administrator permissions for the specified containerId
     */
    protected boolean hasContainerAdministrationPermission(final Long containerId) {
        return SecurityUtils.hasContainerPermission(containerId, ContainerPermission.ADMINISTRATION);
    }

    /**
     * Finds the default work schedule.
     * 
     * @param homeCollection
     *            The home collection, source of target entity
     * @return the default Work Schedule
     */
    protected ScheduleCollectionItem findDefaultSchedule(final HomeCollectionItem homeCollection) {
        final ItemFilter filter = _scheduleFilterFactory.createDefaultWorkScheduleFilter(homeCollection.getId());
        final Set<Item> items = getCalendarContentHelper().findItems(filter);
        ScheduleCollectionItem defaultSchedule = null;
        if (!items.isEmpty()) {
            defaultSchedule = (ScheduleCollectionItem) items.iterator().next();
        }
        return defaultSchedule;
    }

    /**
     * Converts start and end date-times for Availability ICalendars for newTimeZoneId.
     * 
     * @param availability
     *            AvaialabilityItem
     * @param newTimeZoneId
     *            The {@link String} id of new time zone
     */
    protected void convertStartAndEndDateTimeZones(final AvailabilityItem availability, final String newTimeZoneId) {
        final Calendar availabilityCalendar = availability.getAvailabilityCalendar();
        final VAvailability vAvailability = ICalendarUtils.getVAvailability(availabilityCalendar);

        // update dtstamp at v_availability object
        final DateTime currentUtcDate = _systemTimeService.getCurrentUtcDateTime();
        ICalendarUtils.setDtStamp(currentUtcDate.toDate(), vAvailability);

        // update vAvailability start and end properties:
        final DateProperty vAvailabilityDtStart = (DateProperty) vAvailability.getProperty("DTSTART");
        convertTimeZone(vAvailabilityDtStart, newTimeZoneId);
        final DateProperty vAvailabilityDtEnd = (DateProperty) vAvailability.getProperty("DTEND");
        convertTimeZone(vAvailabilityDtEnd, newTimeZoneId);

        // update available's start and end properties:
        for (final Object component : vAvailability.getAvailable()) {
            final Available available = (Available) component;
            final DateProperty dtStart = (DateProperty) available.getProperty("DTSTART");
            convertTimeZone(dtStart, newTimeZoneId);
            final DateProperty dtEnd = (DateProperty) available.getProperty("DTEND");
            convertTimeZone(dtEnd, newTimeZoneId);
        }
    }

    /**
     * Converts start or end date-times for Availability ICalendar for newTimeZoneId.
     * 
     * @param dateProperty
     *            {@link DateProperty}
     * @param newTimeZoneId
     *            The {@link String} id of new time zone
     */
    protected void convertTimeZone(final DateProperty dateProperty, final String newTimeZoneId) {
        if (dateProperty != null) {
            final String dateValue = dateProperty.getValue();
            final net.fortuna.ical4j.model.DateTime dateTime = IcalDateTimeZoneUtils.getDateTimeInstance(dateValue, newTimeZoneId);
            dateProperty.setDate(dateTime);
        }
    }

    /**
     * Update AvailabilityItems with new Time Zone Id.
     * 
     * @param items
     *            a list of {@link AvailabilityItem}
     * @param newTimeZoneId
     *            The {@link String} id of new time zone
     */
    protected void updateAvailabilityItemsTimeZone(final Iterable<AvailabilityItem> items, final String newTimeZoneId) {
        for (final AvailabilityItem item : items) {
            convertStartAndEndDateTimeZones(item, newTimeZoneId);
            getCalendarContentHelper().updateContent(item);
        }
    }

    private Period getNextWeekPeriod() {
        final DateTime nextWeek = DateTime.now().withDayOfWeek(DAYS_PER_WEEK);
        return getWeekPeriod(nextWeek);
    }

    private ScheduleCollectionItem getWorkScheduleForContainer(final CollectionItem workContainerCalendar) {
        final List<ScheduleCollectionItem> workSchedules = getCalendarContentHelper().findScheduleCollectionItemByParentId(
                workContainerCalendar.getId());
        if (CollectionUtils.isEmpty(workSchedules)) {
            throw new IllegalArgumentException("Container doesn't have assigned Work Schedule!");
        }

        if (workSchedules.size() > 1) {
            LOG.warn("More than one Work Schedule are assigned to Container id = \'" + workContainerCalendar.getOwner() + "\'");
        }

        return workSchedules.get(0);
    }

    private net.fortuna.ical4j.model.Calendar readCalendar(final InputStream inputStream) throws IOException {
        net.fortuna.ical4j.model.Calendar availabilityCalendar = null;
        try {
            final CalendarBuilder calendarBuilder = new CalendarBuilder();
            if (inputStream == null) {
                throw new CalendarServiceException(CalendarServiceErrorCode.INVALID_ICALENDAR);
            }
            availabilityCalendar = calendarBuilder.build(inputStream);
        } catch (final Throwable e) {
            throw new CalendarServiceException(CalendarServiceErrorCode.INVALID_ICALENDAR, e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return availabilityCalendar;
    }

    private void clearScheduleItems(final CollectionItem calendarItem, final ItemFilter filter) {
        final Set<Item> items = getCalendarContentHelper().findItems(filter);
        getCalendarContentHelper().removeItemsFromCollection(items, calendarItem);
    }

    private Period createPeriod(final DateTime start, final DateTime end) {
        // convert local timezone datetime from UI to UTC datetime
        final net.fortuna.ical4j.model.DateTime startTime = IcalDateTimeZoneUtils.getUtcDateTimeInstance(start);
        final net.fortuna.ical4j.model.DateTime endTime = IcalDateTimeZoneUtils.getUtcDateTimeInstance(end);
        return new Period(startTime, endTime);
    }

    private boolean isItemSuits(final AvailabilityItem item, final Period period) {
        final VAvailability vAvailability = ICalendarUtils.getVAvailability(item.getAvailabilityCalendar());
        if (vAvailability.getAvailable().isEmpty()) {
            final PeriodList periodList = vAvailability.calculateRecurrenceSet(period);
            return !periodList.isEmpty();
        } else {
            for (final Object freeTimeItem : vAvailability.getAvailable()) {
                final Available freeTime = (Available) freeTimeItem;
                final PeriodList periodList = freeTime.calculateRecurrenceSet(period);
                if (!periodList.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }

    private void negateDefaultScheduleIfExists(final HomeCollectionItem homeCollectionItem) {
        final ScheduleCollectionItem defaultSchedule = findDefaultSchedule(homeCollectionItem);
        if (defaultSchedule != null) {
            defaultSchedule.setDefault(false);
            getCalendarContentHelper().updateCollection(defaultSchedule);
        }
    }

    /**
     * Returns true if CollectionItem/CalendarId is busy on given time.
     * 
     * @param calendarUid
     *            source entity uid
     * @param when
     *            given time
     * @return true if CollectionItem is busy on given time
     */
    private boolean isBusy(final String calendarUid, final DateTime when) {
        // The observed period is the whole hour that holds the given time.
        final DateTime start = when.hourOfDay().roundFloorCopy();
        final DateTime end = start.plusHours(1);

        final Period observedPeriod = createPeriod(start, end);

        // find availability items suited for the observed period
        final Set<AvailabilityItem> availabilityItems = findAvailabilityItems(calendarUid, observedPeriod);

        // find busy periods for observed period
        final PeriodList busyPeriods = AvailabilityExpander.getBusyPeriods(availabilityItems, observedPeriod);

        // find cached calendar (if this object is not available get calendar object)
        CollectionItem calendar = (ScheduleCollectionItem) _cachingService.getObject(SYSTEM_SCHEDULE_CACHE, calendarUid);
        if (calendar == null) {
            calendar = getCalendarContentHelper().getItemOfClass(calendarUid, CollectionItem.class);
        }

        // get free busy period list
        final PeriodList freeBusyReport = _queryProcessor.freeBusyPeriods(calendar, observedPeriod, busyPeriods);
        if (!freeBusyReport.isEmpty()) {
            for (final Object freeBusyItem : freeBusyReport) {
                final Period period = (Period) freeBusyItem;
                if (period.includes(when.toDate())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasAvailableWorkWeekTime(final Set<AvailabilityItem> availabilityItems, final DateTime from) {
        final Set<AvailabilityItem> weekItems = new HashSet<>();
        for (final AvailabilityItem item : availabilityItems) {
            if (item.getType() == WorkScheduleType.WEEK) {
                weekItems.add(item);
            }
        }
        final PeriodList periods = AvailabilityExpander.getAvailablePeriods(weekItems, createPeriod(from, from.plusDays(DAYS_PER_WEEK)));
        return calculateDuration(periods) > 0;
    }

    private long calculateDuration(final PeriodList periodList) {
        // sum up the duration of the selected periods
        long result = 0;
        for (final Object listElement : periodList) {
            final Period period = (Period) listElement;
            result += AvailabilityExpander.convertDurToMilliseconds(period.getDuration());
        }
        return result;
    }

    private HomeCollectionItem getSystemCalendar() {
        final Long tenantId = OwnerId.TENANT_PARTITION.getId();
        final HomeCollectionItem systemCalendar = getCalendarContentHelper().getWorkspaceCalendarByDefinitionId(tenantId);
        if (systemCalendar == null) {
            throw new CalendarServiceException(CalendarServiceErrorCode.SYSTEM_CALENDAR_NOT_FOUND);
        }
        return systemCalendar;
    }

    private void clearWorkWeek(final String scheduleUid) {
        final CollectionItem calendarItem = getCalendarContentHelper().getItemOfClass(scheduleUid, CollectionItem.class);
        final ItemFilter filter = _scheduleFilterFactory.createWorkWeekFilter(calendarItem.getId());
        clearScheduleItems(calendarItem, filter);
    }

    private ScheduleCollectionItem addScheduleCollectionItem(final HomeCollectionItem ownerCalendar,
            final ScheduleCollectionItem schedule) {
        if (StringUtils.isBlank(schedule.getName())) {
            throw new CalendarServiceException(CalendarServiceErrorCode.WORK_SCHEDULE_NAME_NOT_DEFINED);
        }
        if (schedule.isDefault()) {
            negateDefaultScheduleIfExists(ownerCalendar);
        }
        if (ownerCalendar.isPersonal()) {
            schedule.setOwner(ownerCalendar.getOwner());
        }
        DateTimeZoneUtils.validateTimeZoneId(schedule.getTimeZoneId());
        final ScheduleCollectionItem persistedSchedule = getCalendarContentHelper().createCollection(ownerCalendar, schedule);
        _reportingScheduleHelper.addReportingSchedule(persistedSchedule, ownerCalendar);
        return persistedSchedule;
    }

    private ScheduleCollectionItem addWorkWeek(final WorkWeek workWeek, final ScheduleCollectionItem persistedSchedule,
            final String timeZoneId) {
        final Iterable<AvailabilityItem> items = convertToAvailabilityItems(workWeek, timeZoneId);
        final Collection<ContentItem> itemsWithParents = new HashSet<>();
        for (final AvailabilityItem item : items) {
            item.setOwner(persistedSchedule.getOwner());
            itemsWithParents.add(item);
        }
        getCalendarContentHelper().createContentItems(persistedSchedule, itemsWithParents);
        return persistedSchedule;
    }

    private List<ScheduleCollectionItem> assignContainers(final ScheduleCollectionItem schedule, final List<Long> containers) {
        final List<ScheduleCollectionItem> updatedSchedules = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(containers)) {
            final List<CollectionItem> containerCalendars = getCalendarContentHelper().findWorkspaceCollectionsByIds(containers);
            for (final CollectionItem containerCalendar : containerCalendars) {
                final Long containerId = containerCalendar.getOwner();
                if (hasContainerAdministrationPermission(containerId)) {
                    updatedSchedules.add(removeDefaultWorkScheduleFromContainer(containerCalendar));
                    schedule.assignToContainer(containerCalendar);
                } else {
                    LOG.warn("Current user doesn't have administrator permission for container ID=" + containerId +
                            ". Default Work Schedule will not be changed.");
                }
            }
        }
        return updatedSchedules;
    }

    /**
     * Removes the default work schedule from the container.
     * 
     * @param containerCalendar
     *            the container calendar
     * @return the updated Work Schedule that was removed from the container
     */
    private ScheduleCollectionItem removeDefaultWorkScheduleFromContainer(final CollectionItem containerCalendar) {
        final ScheduleCollectionItem oldSchedule = getWorkScheduleForContainer(containerCalendar);
        oldSchedule.removeParent(containerCalendar);
        return getCalendarContentHelper().updateCollection(oldSchedule);
    }

    private ScheduleCollectionItem createWorkSchedule(final HomeCollectionItem ownerCalendar, final String workScheduleName,
            final String workScheduleDescription, final boolean isDefault, final Iterable<AvailabilityItem> workWeek,
            final String timeZone) {

        final ScheduleCollectionItem schedule = _entityFactory.createScheduleCollection();
        schedule.setName(workScheduleName);
        schedule.setDisplayName(workScheduleName);
        schedule.setDefault(isDefault);
        schedule.setDescription(workScheduleDescription);
        schedule.setTimeZoneId(timeZone);
        // persist with Date validation
        final ScheduleCollectionItem persistedSchedule = addScheduleCollectionItem(ownerCalendar, schedule);
        final Collection<ContentItem> itemsWithOwner = new HashSet<>();
        for (final AvailabilityItem item : workWeek) {
            item.setOwner(persistedSchedule.getOwner());
            convertStartAndEndDateTimeZones(item, timeZone);
            itemsWithOwner.add(item);
        }
        getCalendarContentHelper().createContentItems(persistedSchedule, itemsWithOwner);
        return persistedSchedule;
    }

    // internal methods
    // ==================================================================

    /**
     * Returns Period that represents a week that include the current date.
     * 
     * @return Week Period
     */
    private Period getWeekPeriod() {
        final DateTime now = DateTime.now();
        return getWeekPeriod(now);
    }

    /**
     * Returns Period that represents a week in which given date time is selected.
     * 
     * @param dayOfTheWeek
     *            given date time
     * @return Week Period
     */
    private Period getWeekPeriod(final DateTime dayOfTheWeek) {
        final int firstDayOfWeek = getFirstDayOfWeek();
        final DateTime startDate = dayOfTheWeek.withDayOfWeek(firstDayOfWeek).withTimeAtStartOfDay();
        final DateTime endDate = startDate.plusDays(DAYS_PER_WEEK).hourOfDay().withMaximumValue();
        final Period observedPeriod = createPeriod(startDate, endDate);
        observedPeriod.setUtc(true);
        return observedPeriod;
    }

    /**
     * Validates given Work Schedule.
     * 
     * @param schedule
     *            Work Schedule
     * @param scheduleId
     *            ID of Work Schedule
     * @param parentId
     *            ID of parent entity
     */
    private void validateSystemWorkSchedule(final ScheduleCollectionItem schedule, final Long scheduleId, final Long parentId) {
        final String displayName = TextValidationUtils.getValidString(schedule.getDisplayName(), true, NAME_LABEL);
        final String description = TextValidationUtils.getValidText(schedule.getDescription(), DESCRIPTION_LABEL);

        final boolean sameNameExists = getCalendarContentHelper().isScheduleWithSameNameExist(displayName, scheduleId, parentId);
        if (sameNameExists) {
            throw new CalendarServiceException(CalendarServiceErrorCode.WORK_SCHEDULE_NAME_IS_NOT_UNIQUE, new Object[] { displayName });
        }

        schedule.setDisplayName(displayName);
        schedule.setDescription(description);

        final long daysInWorkWeek = schedule.getDaysInWorkWeek();
        if (daysInWorkWeek > DAYS_PER_WEEK || daysInWorkWeek < 0) {
            throw new IllegalArgumentException("Days in a work week could not be " + daysInWorkWeek);
        }

        final long hoursInWorkDay = schedule.getHoursInWorkDay();
        if (hoursInWorkDay > HOURS_PER_DAY || hoursInWorkDay < 0) {
            throw new IllegalArgumentException("Hours in a work day could not be " + hoursInWorkDay);
        }
    }

    /**
     * Finds the number of days to expand the period calculation.
     * 
     * @param duration
     *            The duration
     * @return the number of days to expand the period calculation
     */
    private int getPeriodExpansionDays(final long duration) {
        int days = (int) (duration / DateTimeZoneUtils.MILLIS_PER_DAY);
        if (days < PERIOD_EXPANSION_DAYS) {
            days = PERIOD_EXPANSION_DAYS;
        }
        return days;
    }

    /**
     * Searches for work schedule items.
     * 
     * @param scheduleCollectionId
     *            The schedule collection id
     * @return the schedule items
     */
    private Set<AvailabilityItem> findAvailabilityItems(final Long scheduleCollectionId) {
        final ItemFilter filter = _scheduleFilterFactory.createAvailabilityFilter(scheduleCollectionId);
        return getCalendarContentHelper().findItems(filter);
    }

    /**
     * Gets the availability items.
     * 
     * @param schduleUID
     *            scheduleUID
     * @return {@link Set} of {@link AvailabilityItem}
     */
    private Set<AvailabilityItem> getAvailabilityItems(final String schduleUID) {
        final ScheduleCollectionItem schedule = getScheduleCollectionItemByUid(schduleUID);
        if (schedule == null) {
            return null;
        }
        return findAvailabilityItems(schedule.getUid());
    }

    private void persistSystemWorkSchedule(final String uid, final ScheduleCollectionItem currentSchedule,
            final ScheduleCollectionItem newSchedule, final WorkWeek workWeek, final Collection<Long> assignedContainers) {
        validateSystemWorkSchedule(newSchedule, currentSchedule.getId(), currentSchedule.getParent().getId());
        if (StringUtils.isNotBlank(newSchedule.getName())) {
            currentSchedule.setName(newSchedule.getName());
        }
        currentSchedule.setDisplayName(newSchedule.getDisplayName());
        currentSchedule.setDescription(newSchedule.getDescription());
        currentSchedule.setDaysInWorkWeek(newSchedule.getDaysInWorkWeek());
        currentSchedule.setHoursInWorkDay(newSchedule.getHoursInWorkDay());
        final String oldTimeZoneId = currentSchedule.getTimeZoneId();
        final String newTimeZoneId = newSchedule.getTimeZoneId();
        DateTimeZoneUtils.validateTimeZoneId(newTimeZoneId);
        currentSchedule.setTimeZoneId(newTimeZoneId);
        final List<ScheduleCollectionItem> updatedSchedules = updateAssignedContainers(currentSchedule, assignedContainers);
        updatedSchedules.forEach(this::updateSystemScheduleCache);
        getCalendarContentHelper().updateCollection(currentSchedule);
        if (!oldTimeZoneId.equals(newTimeZoneId)) {
            final List<AvailabilityItem> holidays = findHolidays(uid);
            updateAvailabilityItemsTimeZone(holidays, newTimeZoneId);
        }
        updateWorkWeek(uid, newTimeZoneId, workWeek);
    }

    /**
     * Finds all work week Availability Items in the schedule.
     * 
     * @param workSchedule
     *            Container calendar which has Work Schedule assigned to it
     * @return all work week Availability Items
     */
    private Set<AvailabilityItem> findWorkWeekAvailabilityItems(final CollectionItem workSchedule) {
        final ItemFilter filter = _scheduleFilterFactory.createWorkWeekFilter(workSchedule.getId());
        return getCalendarContentHelper().findItems(filter);
    }

    Iterable<ScheduleCollectionItem> findAllSystemWorkSchedulesInternal() {
        final HomeCollectionItem systemCalendar = getSystemCalendar();
        final Set<Item> children = systemCalendar.getChildren();
        return Iterables.filter(children, ScheduleCollectionItem.class);
    }

    ScheduleCollectionItem getWorkScheduleForContainerInternal(final Long containerId) {
        final CollectionItem containerCalendar = getCalendarContentHelper().getWorkspaceCalendarByDefinitionId(containerId);
        Validate.notNull(containerCalendar, "Container calendar is null");
        return getWorkScheduleForContainer(containerCalendar);
    }

    ScheduleCollectionItem getDefaultSystemWorkScheduleInternal() {
        final HomeCollectionItem systemCalendar = getSystemCalendar();
        final ScheduleCollectionItem defaultSchedule = findDefaultSchedule(systemCalendar);
        if (defaultSchedule == null) {
            throw new CalendarServiceException(CalendarServiceErrorCode.DEFAULT_SYSTEM_WORK_SCHEDULE_NOT_DEFINED);
        }
        return defaultSchedule;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestUpdateOfDatamarts(final ScheduleCollectionItem workSchedule) {
        try {
            for (final Long containerId : workSchedule.getAssignedConatienrs()) {
                _defaultContainerDatamartService.requestUpdateOfDatamartsByContainerDefinitionId(containerId);
            }
        } catch (final Throwable th) {
            LOG.error(th, "Update of Datamarts for schedule ({0}) failed.", workSchedule.getName());
        }
    }

    /**
     * Initialize the Work Schedule Caches.
     * 
     * If there is no System Calendar yet, a warning is logged and the caches are not filled.
     */
    @PostConstruct
    private void initialize() {
        _timeZoneProvider.setCalendarTimeZoneProvider(this);
        final CacheValueLoader<Serializable, Serializable> scheduleByUidLoader = new CacheValueLoader<Serializable, Serializable>() {
            @Override
            public Serializable loadValueByKey(final Serializable scheduleUid) {
                final ScheduleCollectionItem workSchedule = getWorkSchedule((String) scheduleUid);
                if (workSchedule.getOwner() == null) {
                    return workSchedule;
                }
                return null;
            }
        };
        // Lazy Cache for Work Schedule By Uid
        _cachingService.createCache(new CacheConfigurationInfo(SYSTEM_SCHEDULE_CACHE, CacheEvictionPolicy.LRU, CACHE_SIZE, 0, 0,
                CacheTransactionMode.NON_TRANSACTIONAL), scheduleByUidLoader);

        final CacheValueLoader<Serializable, Serializable> scheduleByContainerIdLoader = new CacheValueLoader<Serializable, Serializable>() {
            @Override
            public Serializable loadValueByKey(final Serializable containerId) {
                return getWorkScheduleForContainerInternal((Long) containerId).getUid();
            }
        };
        // Lazy Cache for Work Schedule By Container Id
        _cachingService.createCache(
                new CacheConfigurationInfo(SCHEDULE_BY_CONTAINER_ID_CACHE, CacheEvictionPolicy.LRU,
                        CACHE_SIZE, TIME_TO_LIVE_IN_MINUTES, 0, CacheTransactionMode.NON_TRANSACTIONAL), scheduleByContainerIdLoader);

        try {
            final Iterable<ScheduleCollectionItem> systemWorkSchedules = findAllSystemWorkSchedulesInternal();
            for (final ScheduleCollectionItem systemWorkSchedule : systemWorkSchedules) {
                updateSystemScheduleCache(systemWorkSchedule);
            }
        } catch (final CalendarServiceException ex) {
            if (!ex.getErrorCode().equals(CalendarServiceErrorCode.SYSTEM_CALENDAR_NOT_FOUND)) {
                throw ex;
            }
            LOG.warn("Work Schedule Caches were not initialized because there is no System Calendar yet.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSystemScheduleCache(final ScheduleCollectionItem schedule) {
        final String uid = schedule.getUid();
        _cachingService.putObject(SYSTEM_SCHEDULE_CACHE, uid, schedule);

        if (schedule.isDefault()) {
            // first put default system schedule by explicit tenant id
            _cachingService.putObject(SCHEDULE_BY_CONTAINER_ID_CACHE, OwnerId.TENANT_PARTITION.getId(), uid);
        }

        for (final Long containerId : schedule.getAssignedConatienrs()) {
            _cachingService.putObject(SCHEDULE_BY_CONTAINER_ID_CACHE, containerId, uid);
        }
    }

    /**
     * Gets the time zone id of the default system Work Schedule.
     * 
     * @return the time zone id
     */
    public String getDefaultSystemWorkScheduleTimeZoneId() {
        return getDefaultSystemWorkSchedule().getTimeZoneId();
    }

    /**
     * Gets the time zone id of the Work Schedule assigned to the container.
     * 
     * @param containerDefinitionId
     *            The container definition id
     * @return the time zone id
     */
    public String getContainerLocalTimeZoneId(final Long containerDefinitionId) {
        final ScheduleCollectionItem workScheduleForContainer = getWorkScheduleForContainer(containerDefinitionId);
        return workScheduleForContainer.getTimeZoneId();
    }

}
