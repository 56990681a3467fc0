/*
 * Answers time zone questions for the rest of the application. Work-schedule and container zone
 * ids are delegated to a calendar time zone provider that is handed in through
 * setCalendarTimeZoneProvider. Until that happens, the delegating getters throw, while
 * getLocalTimeZoneId falls back to UTC instead. Region look-ups go to the region DAO by zone id,
 * trying the ICU canonical form of the id where needed. The list of supported zones and the
 * display names come from the JDK's TimeZone. At startup the provider registers itself with the
 * date-time field helper.
 */
package com.lorlarix.footprints.core.systemtime;

import com.lorlarix.footprints.core.dataaccess.dao.TimeZoneRegionDao;
import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Time zone look-ups: regions from their DAO, the work-schedule zones from the calendar time zone
 * provider that the work-schedule manager registers.
 */
@Service
public class DefaultTimeZoneProvider implements TimeZoneProvider {

    /** Zone of anything whose own zone is not found. */
    private static final String UTC = "UTC";

    @Autowired
    private TimeZoneRegionDao _timeZoneRegionDao;

    @Autowired
    private DateTimeFieldHelper _dateTimeFieldHelper;

    /**
     * Volatile so that a provider set on one thread is seen on others. Readers copy it into a
     * local first, so the null check and the call that follows use the same value.
     */
    private volatile CalendarTimeZoneProvider _calendarTimeZoneProvider;

    /**
     * Hands this provider to the date-time field helper.
     */
    @PostConstruct
    public void initialize() {
        _dateTimeFieldHelper.setTimeZoneProvider(this);
    }

    @Override
    public void setCalendarTimeZoneProvider(final CalendarTimeZoneProvider provider) {
        _calendarTimeZoneProvider = provider;
    }

    @Override
    public String getDefaultSystemWorkScheduleTimeZoneId() {
        return getCalendarTimeZoneProvider().getDefaultSystemWorkScheduleTimeZoneId();
    }

    @Override
    public String getContainerLocalTimeZoneId(final Long containerId) {
        return getCalendarTimeZoneProvider().getContainerLocalTimeZoneId(containerId);
    }

    @Override
    public Set<TimeZone> findSystemSupportedTimeZones() {
        // Sorted by id with this comparator, so the result iterates alphabetically and keeps only
        // one zone per id.
        final Set<TimeZone> timeZones = new TreeSet<>((first, second) -> first.getID().compareTo(second.getID()));
        for (final String timeZoneId : TimeZone.getAvailableIDs()) {
            // The JDK resolves each id separately, so an alias and its target appear as separate
            // entries under their own ids.
            timeZones.add(TimeZone.getTimeZone(timeZoneId));
        }
        return timeZones;
    }

    @Override
    public TimeZoneRegion getTimeZoneRegionForTimeZoneId(final String timeZoneId, final boolean acceptCanonicalIDOnly) {
        if (StringUtils.isBlank(timeZoneId)) {
            return null;
        }
        // Null when ICU does not know the id. An alias id maps to the canonical id of its zone.
        final String canonicalId = com.ibm.icu.util.TimeZone.getCanonicalID(timeZoneId);
        if (acceptCanonicalIDOnly) {
            return canonicalId == null ? null : first(_timeZoneRegionDao.findByName(canonicalId));
        }
        // When non-canonical ids are accepted, the id is tried exactly as given first. Its
        // canonical form is tried only when that finds nothing and ICU knows the id.
        final TimeZoneRegion region = first(_timeZoneRegionDao.findByName(timeZoneId));
        if (region != null || canonicalId == null) {
            return region;
        }
        return first(_timeZoneRegionDao.findByName(canonicalId));
    }

    @Override
    public String getTimeZoneDisplayName(final String timeZoneId) {
        // The JDK gives GMT for an id it does not know, so an unknown id yields GMT's display name
        // in the default locale.
        return TimeZone.getTimeZone(timeZoneId).getDisplayName(Locale.getDefault());
    }

    @Override
    public String getLocalTimeZoneId(final Long id) {
        final CalendarTimeZoneProvider provider = _calendarTimeZoneProvider;
        if (id == null || provider == null) {
            // Unlike getContainerLocalTimeZoneId, a missing id or a provider not yet set gives UTC
            // rather than an exception. A blank answer from the provider also gives UTC.
            return UTC;
        }
        final String timeZoneId = provider.getContainerLocalTimeZoneId(id);
        return StringUtils.isBlank(timeZoneId) ? UTC : timeZoneId;
    }

    private CalendarTimeZoneProvider getCalendarTimeZoneProvider() {
        final CalendarTimeZoneProvider provider = _calendarTimeZoneProvider;
        if (provider == null) {
            throw new SystemTimeServiceException(SystemTimeServiceErrorCode.NO_CALENDAR_TIMEZONE_PROVIDER);
        }
        return provider;
    }

    private static TimeZoneRegion first(final List<TimeZoneRegion> regions) {
        // With several matching regions, only the first one the DAO returned is used.
        return regions == null || regions.isEmpty() ? null : regions.get(0);
    }
}
