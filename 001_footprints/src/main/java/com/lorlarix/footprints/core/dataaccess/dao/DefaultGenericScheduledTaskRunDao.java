/*
 * Reads, updates and deletes scheduled task runs by task id, or by task type for past-due runs,
 * through named queries. Single-run lookups fetch at most one row and turn an empty result into
 * null. Status updates stamp the current UTC time and pass the open-status list, so their queries
 * can limit changes to runs not yet finished. Completed-run lookups pass the fixed completed
 * statuses the same way. Time-based calls use DateTime.now in UTC, so results depend on the moment
 * of the call.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.stereotype.Repository;

/**
 * DefaultGenericScheduledTaskRunDao class. The next run of a task is its earliest SCHEDULED run; the
 * status updates apply to the task's runs that are SCHEDULED or RUNNING; completed runs are those
 * DONE or in ERROR.
 * 
 */
@Repository
public class DefaultGenericScheduledTaskRunDao extends DefaultBaseDao<ScheduledTaskRun> implements GenericScheduledTaskRunDao {

    /** Statuses of the runs that have not ended. */
    private static final List<ScheduledTaskRunStatus> OPEN_STATUSES = Arrays.asList(ScheduledTaskRunStatus.SCHEDULED,
            ScheduledTaskRunStatus.RUNNING);
    /** Statuses of the runs that have ended. */
    private static final List<ScheduledTaskRunStatus> COMPLETED_STATUSES = Arrays.asList(ScheduledTaskRunStatus.DONE,
            ScheduledTaskRunStatus.ERROR);

    /** Constructor. */
    public DefaultGenericScheduledTaskRunDao() {
        // Passes the run entity class to the base DAO for its query helpers.
        super(ScheduledTaskRun.class);
    }

    @Override
    public List<ScheduledTaskRun> findScheduledTaskRunsByTaskId(long taskId) {
        return executeNamedQuery(ScheduledTaskRun.FIND_SCHEDULED_RUNS, new QueryParameter("taskId", taskId));
    }

    @Override
    public ScheduledTaskRun getNextScheduledTaskRunByTaskId(long taskId) {
        // Rows are limited to first row 0 and at most 1; the query's ordering decides which run
        // that is.
        return first(executeNamedQueryWithLimits(ScheduledTaskRun.GET_NEXT_RUN, Arrays.asList(new QueryParameter(
                "taskId", taskId), new QueryParameter("status", ScheduledTaskRunStatus.SCHEDULED)), 0, 1));
    }

    @Override
    public ScheduledTaskRun getMostRecentTaskRunByTaskId(long taskId) {
        // Also bound with status SCHEDULED and limited to one row; first() gives null when no run
        // matches.
        return first(executeNamedQueryWithLimits(ScheduledTaskRun.GET_MOST_RECENT_RUN_BY_TASK_ID, Arrays.asList(
                new QueryParameter("taskId", taskId), new QueryParameter("status", ScheduledTaskRunStatus.SCHEDULED)),
                0, 1));
    }

    @Override
    public void updateScheduledTaskRunStatus(long taskId, ScheduledTaskRunStatus status) {
        // changeTime is taken at the moment of the call, in UTC.
        executeNamedQueryUpdate(ScheduledTaskRun.UPDATE_STATUS, new QueryParameter("status", status),
                new QueryParameter("changeTime", DateTime.now(DateTimeZone.UTC)), new QueryParameter("taskId", taskId),
                new QueryParameter("openStatuses", OPEN_STATUSES));
    }

    @Override
    public void updateScheduledTaskRunDetailedStatus(long taskId, String detailedStatus) {
        // Only the detailed text changes; like the status update, it is bounded by the open
        // statuses and sets no change time.
        executeNamedQueryUpdate(ScheduledTaskRun.UPDATE_DETAILED_STATUS, new QueryParameter("detailedStatus",
                detailedStatus), new QueryParameter("taskId", taskId), new QueryParameter("openStatuses", OPEN_STATUSES));
    }

    @Override
    public void deleteScheduledTaskRunsByTaskId(long taskId) {
        // Removes every run of the task regardless of status.
        executeNamedQueryUpdate(ScheduledTaskRun.DELETE_RUNS_BY_TASK_ID, new QueryParameter("taskId", taskId));
    }

    @Override
    public void deleteFutureScheduledTaskRunsByTaskId(long taskId) {
        // The cutoff is the current UTC time, so the query compares each run with this moment.
        executeNamedQueryUpdate(ScheduledTaskRun.DELETE_FUTURE_RUNS_BY_TASK_ID, new QueryParameter("taskId", taskId),
                new QueryParameter("now", DateTime.now(DateTimeZone.UTC)));
    }

    @Override
    public List<ScheduledTaskRun> findAllCompletedScheduledTaskRunsByTaskId(long taskId) {
        // Binds the DONE and ERROR list as the statuses parameter.
        return executeNamedQuery(ScheduledTaskRun.FIND_ALL_COMPLETED_RUNS_BY_TASK_ID, new QueryParameter("taskId",
                taskId), new QueryParameter("statuses", COMPLETED_STATUSES));
    }

    @Override
    public List<ScheduledTaskRun> findPastDueTaskRunsByTaskType(ScheduledTaskType taskType, DateTime utcLastProcessed) {
        // Matches SCHEDULED runs of the given type, compared against the caller's lastProcessed
        // time.
        return executeNamedQuery(ScheduledTaskRun.FIND_PAST_DUE_RUNS_BY_TASK_TYPE, new QueryParameter("taskType",
                taskType), new QueryParameter("status", ScheduledTaskRunStatus.SCHEDULED), new QueryParameter(
                "lastProcessed", utcLastProcessed));
    }

    /**
     * Returns null for an empty list, otherwise the first element; callers get null when no run
     * exists.
     */
    private static ScheduledTaskRun first(List<ScheduledTaskRun> runs) {
        return runs.isEmpty() ? null : runs.get(0);
    }
}
