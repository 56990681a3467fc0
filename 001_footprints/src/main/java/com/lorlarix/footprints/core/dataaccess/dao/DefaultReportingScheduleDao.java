/*
 * Lists ReportingSchedule rows either by time-zone region name or by schedule collection id, each
 * through its own named query in DefaultBaseDao.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.ReportingSchedule;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultReportingScheduleDao class.
 * 
 */
@Repository
public class DefaultReportingScheduleDao extends DefaultBaseDao<ReportingSchedule> implements ReportingScheduleDao {

    /** Constructor. */
    public DefaultReportingScheduleDao() {
        super(ReportingSchedule.class);
    }

    @Override
    public List<ReportingSchedule> findByTimeZoneRegionName(String timeZoneRegionName) {
        // The region name is bound without a null check, so a null reaches the query as a
        // parameter.
        return executeNamedQuery(ReportingSchedule.FIND_BY_TIME_ZONE_REGION_NAME, new QueryParameter(
                "timeZoneRegionName", timeZoneRegionName));
    }

    @Override
    public List<ReportingSchedule> findByScheduleCollectionId(Long id) {
        // The parameter name scheduleCollectionId must match the one declared by
        // FIND_BY_SCHEDULE_COLLECTION_ID; no limit is applied to the rows.
        return executeNamedQuery(ReportingSchedule.FIND_BY_SCHEDULE_COLLECTION_ID, new QueryParameter(
                "scheduleCollectionId", id));
    }
}
