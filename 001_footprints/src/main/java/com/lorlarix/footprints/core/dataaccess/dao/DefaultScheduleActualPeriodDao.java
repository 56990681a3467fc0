/*
 * Reads the actual periods of a schedule through two named queries: all periods of one schedule,
 * or only those that overlap a given date range.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.ScheduleActualPeriod;

import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultScheduleActualPeriodDao class. A period overlaps a range when it begins before the range
 * ends and ends after the range begins.
 * 
 */
@Repository
public class DefaultScheduleActualPeriodDao extends DefaultBaseDao<ScheduleActualPeriod> implements
        ScheduleActualPeriodDao {

    /** Constructor. */
    public DefaultScheduleActualPeriodDao() {
        // Hands the entity class to the base DAO, which runs the named queries and generic
        // operations for ScheduleActualPeriod.
        super(ScheduleActualPeriod.class);
    }

    @Override
    public List<ScheduleActualPeriod> findByOverlappingRange(Calendar dateRangeStart, Calendar dateRangeEnd,
            long scheduleId) {
        // Both range bounds go to the query unchanged as Calendar values, and neither is checked
        // for null here; the schedule id is a primitive, so it is always bound.
        return executeNamedQuery(ScheduleActualPeriod.FIND_BY_OVERLAPPING_RANGE, new QueryParameter("rangeStart",
                dateRangeStart), new QueryParameter("rangeEnd", dateRangeEnd), new QueryParameter("scheduleId",
                scheduleId));
    }

    @Override
    public List<ScheduleActualPeriod> findByScheduleId(long scheduleId) {
        return executeNamedQuery(ScheduleActualPeriod.FIND_BY_SCHEDULE_ID, new QueryParameter("scheduleId", scheduleId));
    }
}
