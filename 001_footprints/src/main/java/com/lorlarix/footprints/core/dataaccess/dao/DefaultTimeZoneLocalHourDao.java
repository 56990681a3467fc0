/*
 * Queries a time zone region's local hour rows by a local calendar hour or by a UTC instant, lists
 * or deletes all rows of a region, and counts them. The local lookup matches on month, day and
 * hour fields taken from the given Calendar. The UTC lookup passes a UTC Calendar for the same
 * instant.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.TimeZoneLocalHour;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link TimeZoneLocalHourDao}.
 */
@Repository("timeZoneLocalHourDao")
public class DefaultTimeZoneLocalHourDao extends DefaultBaseDao<TimeZoneLocalHour> implements TimeZoneLocalHourDao {

    public DefaultTimeZoneLocalHourDao() {
        super(TimeZoneLocalHour.class);
    }

    /**
     * {@inheritDoc} The month, day and hour of the date are compared, the year is not.
     */
    @Override
    public List<TimeZoneLocalHour> findByBeginDateHourLocal(Calendar date, Long pk) {
        Validate.notNull(date);
        Validate.notNull(pk);
        // Calendar.MONTH counts from 0, hence the +1: 14 March 09:30 is bound as month 3, day 14,
        // hour 9. The fields are read in the Calendar's own time zone.
        return executeNamedQuery(TimeZoneLocalHour.FIND_BY_BEGIN_DATE_HOUR_LOCAL, new QueryParameter("regionId", pk),
                new QueryParameter("month", date.get(Calendar.MONTH) + 1), new QueryParameter("day",
                        date.get(Calendar.DAY_OF_MONTH)), new QueryParameter("hour", date.get(Calendar.HOUR_OF_DAY)));
    }

    @Override
    public List<TimeZoneLocalHour> findByBeginDateHourUtc(Timestamp date, Long pk) {
        Validate.notNull(date);
        Validate.notNull(pk);
        // A UTC Calendar set to the Timestamp's millis keeps the instant but gives UTC fields:
        // 10:00 at UTC+2 becomes 08:00 UTC.
        Calendar beginDateHourUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        beginDateHourUtc.setTimeInMillis(date.getTime());
        return executeNamedQuery(TimeZoneLocalHour.FIND_BY_BEGIN_DATE_HOUR_UTC, new QueryParameter("regionId", pk),
                new QueryParameter("beginDateHourUtc", beginDateHourUtc));
    }

    @Override
    public void deleteAllByRegionId(Long regionID) {
        Validate.notNull(regionID);
        // Removes every row of the region with one update query.
        executeNamedQueryUpdate(TimeZoneLocalHour.DELETE_ALL_BY_REGION_ID, new QueryParameter("regionId", regionID));
    }

    @Override
    public List<TimeZoneLocalHour> findByRegionId(Long regionID) {
        Validate.notNull(regionID);
        return executeNamedQuery(TimeZoneLocalHour.FIND_BY_TIME_ZONE_REGION_ID, new QueryParameter("regionId",
                regionID));
    }

    /**
     * {@inheritDoc} Its caller (the datamart work schedule loader) passes the schema name first and
     * the time zone region id second: the rows of that region are counted in the session schema.
     */
    @Override
    public int countAllForTimeZoneRegion(String timeZoneRegionName, Long localHourCount) {
        Validate.notNull(localHourCount);
        Long count = executeSingleResultNamedQuery("TimeZoneLocalHour.countByRegionId", new QueryParameter(
                "regionId", localHourCount));
        return count.intValue();
    }
}
