/*
 * Persists the individual runs of scheduled tasks. Runs are keyed by task id, except in the
 * past-due search, which takes a task type and a UTC timestamp. Callers can list runs, fetch the
 * next or the most recent run, update status fields, or delete runs.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.List;

import org.joda.time.DateTime;

public interface GenericScheduledTaskRunDao extends BaseDao<ScheduledTaskRun> {

	List<ScheduledTaskRun> findScheduledTaskRunsByTaskId(long taskId);

	ScheduledTaskRun getNextScheduledTaskRunByTaskId(long taskId);
	
	ScheduledTaskRun getMostRecentTaskRunByTaskId(long taskId);

	void updateScheduledTaskRunStatus(long taskId, ScheduledTaskRunStatus status);

	void updateScheduledTaskRunDetailedStatus(long taskId, String detailedStatus);

	void deleteScheduledTaskRunsByTaskId(long taskId);
	
	/**
	 * A narrower counterpart of deleteScheduledTaskRunsByTaskId that is limited to future runs.
	 */
	void deleteFutureScheduledTaskRunsByTaskId(long taskId);

	List<ScheduledTaskRun> findAllCompletedScheduledTaskRunsByTaskId(long taskId);
	
	List<ScheduledTaskRun> findPastDueTaskRunsByTaskType(ScheduledTaskType taskType, DateTime utcLastProcessed);
	
}
