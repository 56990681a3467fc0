/*
 * Repository for ReportScheduledTask entities; its only finder lists scheduled tasks through a
 * named query that takes no parameters.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultReportScheduledTaskDao class.
 * 
 */
@Repository
public class DefaultReportScheduledTaskDao extends DefaultBaseDao<ReportScheduledTask> implements ReportScheduledTaskDao {

    /** Constructor. */
    public DefaultReportScheduledTaskDao() {
        super(ReportScheduledTask.class);
    }

    @Override
    public List<ReportScheduledTask> findScheduledTasks() {
        // No parameters or limits are given, so every row the named query matches comes back in
        // one list.
        return executeNamedQuery(ReportScheduledTask.FIND_REPORT_SCHEDULED_TASKS);
    }
}
