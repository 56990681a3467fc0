/*
 * Looks up time zone regions by name or by abbreviation through named queries, returning every
 * matching region as a list.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.TimeZoneRegion;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link TimeZoneRegionDao}.
 */
@Repository("timeZoneRegionDao")
public class DefaultTimeZoneRegionDao extends DefaultBaseDao<TimeZoneRegion> implements TimeZoneRegionDao {

    public DefaultTimeZoneRegionDao() {
        super(TimeZoneRegion.class);
    }

    @Override
    public List<TimeZoneRegion> findByName(String timeZoneRegionName) {
        // Returns a list rather than one region, so a caller must handle several matches or none.
        Validate.notNull(timeZoneRegionName);
        return executeNamedQuery("TimeZoneRegion.findByName", new QueryParameter("name", timeZoneRegionName));
    }

    @Override
    public List<TimeZoneRegion> findByAbbreviation(String timeZoneRegionAbbreviation) {
        Validate.notNull(timeZoneRegionAbbreviation);
        // Same contract as findByName, keyed on the abbreviation.
        return executeNamedQuery("TimeZoneRegion.findByAbbreviation", new QueryParameter("abbreviation",
                timeZoneRegionAbbreviation));
    }
}
