package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Task Scheduler Service is responsible for scheduling TaskRuns for a Task and for finding them again.
 * 
 */
@DefaultServiceException("com.lorlarix.footprints.core.taskmanagement.generic.TaskSchedulerServiceException")
public interface TaskSchedulerService extends ApplicationService
{

    /**
     * Gets all the ScheduledTasks in the system
     * @param <C> the ScheduledTask type
     * @return a List of ScheduledTasks
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public <C extends GenericScheduledTask> List<C> getAllScheduledTasks();

    /**
     * add a new scheduled task run to the database
     * @param scheduledTaskRun
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void addNewScheduledTaskRun(ScheduledTaskRun scheduledTaskRun);



    /**
     * deletes all the runs after current time for the given task id
     * @param taskId the id of the task to delete runs for
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void deleteFutureScheduledRunsForTask(Long taskId);

    /**
     * once we have recurred a task, this schedules the next run of the given task
     * @param genericScheduledTask the task we want to schedule a new run for
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void scheduleNextTaskRunForTask(GenericScheduledTask genericScheduledTask);

    /**
     * Gets the next queued up scheduled task run, not yet run.
     * @param taskId the id of the task to get the next task for
     * @return the next queued up scheduled task run, not yet run.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public ScheduledTaskRun getNextScheduledTaskRunByTaskId(long taskId);

    /**
     * Gets the last scheduled task run that was completed (done or error)
     * @param taskId the id for the task that we want to get the last run for
     * @return the most recent, completed task run
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public ScheduledTaskRun getLastCompletedTaskRunByTaskId(long taskId);

    /**
     * Gets all the completed scheduled task runs, including errors and failures, for a specific id. 
     * @param taskId The id of the task that we want to find the runs for
     * @return a list of completed ScheduledTaskRuns
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public List<ScheduledTaskRun> getAllCompletedScheduledTaskRunsByTaskId(long taskId);

    /**
     * Sets the ScheduledTaskRun state
     * @param id the id of the task to change
     * @param status the status to change the run to
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void setScheduledTaskRunStatus(long id, ScheduledTaskRunStatus status);
    
    /**
     * NOT_SUPPORTED runs each call outside a transaction and suspends any transaction the caller
     * has open. Updates made here are not rolled back with the caller's transaction. The id refers
     * to a run, and the detailed status is free text kept alongside the run's status.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void setScheduledTaskRunDetailedStatus(long id, String detailedStatus);
    
    /**
     * Looks up runs of the given task type that count as past due. Like the other methods here, it
     * runs outside the caller's transaction under NOT_SUPPORTED.
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public List<ScheduledTaskRun> findPastDueTaskRunsByTaskType(ScheduledTaskType scheduledTaskType);
    
    /**
     * Find an object by its id
     * 
     * @param id
     *            of the object
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public <T> T findById(long id);
    
    /**
     * Schedule initial run of scheduled task.
     * @param genericScheduledTask
     */
    @Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
    public void scheduleInitialTaskRunForTask(GenericScheduledTask genericScheduledTask);
    
    /**
     * gets the created by user's current date/time for scheduled task
     * @param genericScheduledTask
     * @return DateTime
     */
    public DateTime getCreatedByUserCurrentDate(GenericScheduledTask genericScheduledTask);

}
