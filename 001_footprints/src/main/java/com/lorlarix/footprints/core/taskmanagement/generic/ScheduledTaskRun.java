/*
 * Records one scheduled or finished execution of a GenericScheduledTask: its status, the time it
 * was scheduled for, when the status last changed, and free-text detail. The string constants are
 * keys in the ClassName.queryName form, named for lookups and updates on runs, such as finding
 * past-due runs by task type or deleting a task's future runs. Equality compares status, scheduled
 * time and id, while hashing uses only status and scheduled time.
 */
package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class ScheduledTaskRun implements DomainObject
{
    private static final long serialVersionUID = 8953487118600108276L;
    public static final String FIND_SCHEDULED_RUNS = "ScheduledTaskRun.findScheduledRunsByTaskId";
    public static final String GET_LAST_RUN = "ScheduledTaskRun.getLastScheduledRunByTaskId";
    public static final String GET_NEXT_RUN = "ScheduledTaskRun.getNextScheduledRunByTaskId";
    public static final String GET_MOST_RECENT_RUN_BY_TASK_ID = "ScheduledTaskRun.getMostRecentRunByTaskId";
    public static final String UPDATE_DETAILED_STATUS = "ScheduledTaskRun.updateDetailedStatus";
    public static final String UPDATE_STATUS = "ScheduledTaskRun.updateStatus";
    public static final String FIND_PAST_DUE_RUNS_BY_TASK_TYPE = "ScheduledTaskRun.findPastDueRunsByTaskType";
    public static final String DELETE_RUNS_BY_TASK_ID = "ScheduledTaskRun.deleteRunsByTaskId";
    public static final String DELETE_FUTURE_RUNS_BY_TASK_ID = "ScheduledTaskRun.deleteFutureRunsByTaskId";
    public static final String FIND_ALL_COMPLETED_RUNS_BY_TASK_ID = "ScheduledTaskRun.findAllCompletedRunsByTaskId";
    
    
    private Long _id;
    /**
     * Owning task; it is left out of equals and hashCode, so runs of different tasks compare equal
     * when their status, time and id agree.
     */
    private GenericScheduledTask _scheduledTask;
    private ScheduledTaskRunStatus _taskStatus;
    private DateTime _scheduledRunTime;
    private DateTime _statusChangeTime;
    private String _detailedStatus;
    
    @Override
    public Long getId()
    {
        return _id;
    }

    public GenericScheduledTask getScheduledTask()
    {
        return _scheduledTask;
    }
    
    public void setScheduledTask(GenericScheduledTask scheduledTask)
    {
        this._scheduledTask = scheduledTask;
    }
    
    public ScheduledTaskRunStatus getTaskStatus()
    {
        return _taskStatus;
    }
    
    public void setTaskStatus(ScheduledTaskRunStatus taskStatus)
    {
        this._taskStatus = taskStatus;
    }
    
    public DateTime getScheduledRunTime()
    {
        return _scheduledRunTime;
    }
    
    public void setScheduledRunTime(DateTime scheduledRunTime)
    {
        this._scheduledRunTime = scheduledRunTime;
    }

    public DateTime getStatusChangeTime()
    {
        return _statusChangeTime;
    }

    public void setStatusChangeTime(DateTime statusChangeTime)
    {
        this._statusChangeTime = statusChangeTime;
    }

    public String getDetailedStatus()
    {
        return _detailedStatus;
    }

    public void setDetailedStatus(String detailedStatus)
    {
        this._detailedStatus = detailedStatus;
    }

    public void setId(Long id)
    {
        _id = id;
    }
    
    @Override
    public int hashCode()
    {
        // The hash covers status and scheduled time only. isEquals checks those plus id, so equal
        // runs still hash alike. Setting the id after saving leaves the hash unchanged, but
        // changing the status or time alters it while the run may sit in a hash set.
        HashCodeBuilder hashCode = new HashCodeBuilder();
        hashCode.append( _taskStatus )
                .append( _scheduledRunTime );

        return hashCode.toHashCode();    
    }
    
    @Override
    public boolean equals(Object o)
    {
        if ( o == null )
        {
            return false;
        }
        if ( this == o )
        {
            return true;
        }
        else
        {
            final Class<?> other = o.getClass(); 
            // Exact class match, so a subclass instance is never equal to a plain run.
            if ( other.equals( getClass() ) )
            {
                ScheduledTaskRun casted = (ScheduledTaskRun)o;
                return this.isEquals( casted );
            }
            else
            {
                return false;
            }
        }
    }
    
    private boolean isEquals(ScheduledTaskRun other)
    {
        EqualsBuilder builder = new EqualsBuilder();
        // Two runs with null ids are equal when status and scheduled time match. Once either run
        // has an id, the ids must match as well.
        builder.append( getTaskStatus(), other.getTaskStatus() )
               .append( getScheduledRunTime(), other.getScheduledRunTime() )
               .append( getId(), other.getId() );
        return builder.isEquals();
    }
}
