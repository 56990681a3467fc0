package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;

import java.util.List;

/**
 * Both lookups return a list, so a name or abbreviation may match several regions or none.
 */
public interface TimeZoneRegionDao extends BaseDao<TimeZoneRegion> {

    /**
     * find list of TimeZoneRegion based on name
     *
     * @param timeZoneRegionName time zone region name
     * @return list of matched regions
     */
    List<TimeZoneRegion> findByName(String timeZoneRegionName);

    /**
     * find  list of TimeZoneRegion based on abbreviation
     *
     * @param timeZoneRegionAbbreviation time zone region abbreviation
     * @return list of matched regions
     */

    List<TimeZoneRegion> findByAbbreviation(String timeZoneRegionAbbreviation);
}
