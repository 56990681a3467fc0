/*
 * Persists reporting schedules, listed by time zone region name or by the id of their schedule
 * collection.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ReportingSchedule;

import java.util.List;

public interface ReportingScheduleDao extends BaseDao<ReportingSchedule> {

	List<ReportingSchedule> findByTimeZoneRegionName(String timeZoneRegionName);
	
	List<ReportingSchedule> findByScheduleCollectionId(Long id);

}
