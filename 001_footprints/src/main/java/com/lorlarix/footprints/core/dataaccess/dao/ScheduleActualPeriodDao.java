/*
 * Persists the actual periods of a schedule, listed whole for a schedule id or narrowed to those
 * that overlap a calendar date range.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ScheduleActualPeriod;

import java.util.Calendar;
import java.util.List;

public interface ScheduleActualPeriodDao extends BaseDao<ScheduleActualPeriod> {

	List<ScheduleActualPeriod> findByOverlappingRange(Calendar dateRangeStart, Calendar dateRangeEnd, long scheduleId);

	List<ScheduleActualPeriod> findByScheduleId(long scheduleId);

}
