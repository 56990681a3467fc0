package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.TimeZoneLocalHour;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

/**
 * Local-hour lookups for a time zone region. The begin-date lookups take the region id as pk. The
 * count method matches the region by name and returns an int, although its day count is a Long.
 */
public interface TimeZoneLocalHourDao extends BaseDao<TimeZoneLocalHour> {

    /**
     * find list of TimeZoneLocalHour based on localhourbegindate
     * while ignoring the year
     *
     * @param date localhour date
     * @param pk   time zone region id of the entry
     * @return list of matched dates
     */
    List<TimeZoneLocalHour> findByBeginDateHourLocal(Calendar date, Long pk);

    /**
     * find  list of TimeZoneLocalHour based on UTCBeginDateHour
     *
     * @param date UTC localHour date
     * @param pk   time zone region id of the entry
     * @return list of matched dates
     */

    List<TimeZoneLocalHour> findByBeginDateHourUtc(Timestamp date, Long pk);

    /**
     * Deleting all TimeZoneLocalHour entry for the given region
     *
     * @param regionID time zone region id of the entry
     */
    void deleteAllByRegionId(Long regionID);

    /**
     * Reads the same entries that deleteAllByRegionId removes.
     */
    List<TimeZoneLocalHour> findByRegionId(Long regionID);

    /**
     * Count all the local hour entries for a given region
     *
     * @param timeZoneRegionName name of the region
     * @param localHourCount     the number of days to check
     * @return int entry count in a given region for the requested number of days
     */
    int countAllForTimeZoneRegion(String timeZoneRegionName, Long localHourCount);
}
