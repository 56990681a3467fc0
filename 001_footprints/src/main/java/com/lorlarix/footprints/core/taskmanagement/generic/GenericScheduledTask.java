/*
 * Holds the shared state of a scheduled task as an abstract base that concrete task classes extend
 * and fill through setters: name, type, how and how often it recurs, begin time, creator and
 * notification recipients. The ScheduledTask methods are answered from these fields. getTypeName
 * and getSource both return the task type, and getTaskId returns the id. Status, icon status and
 * run times are fixed values here. Equality and hashing work over the descriptive fields and leave
 * out the id and notifications, while both compareTo overloads order tasks by name.
 */
package com.lorlarix.footprints.core.taskmanagement.generic;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

@XmlRootElement(name = "scheduledTask")
public abstract class GenericScheduledTask implements ScheduledTask, DomainObject
{

    private static final long serialVersionUID = 866622872880830992L;
    
    /**
     * Key string in the ClassName.queryName form, the same form as the query keys declared on
     * ScheduledTaskRun.
     */
    public static final String FIND_SCHEDULED_TASKS = "GenericScheduledTask.findScheduledTasks";

    private Long _id;
    private String _name;
    private String _description;
    private ScheduledTaskType _taskType;
    private RecurrenceScheduleType _scheduleType;
    private RecurrencePeriodType _recurrType;
    private DateTime _beginDate;
    /**
     * Stored, but getIsRecurring never reads it. The recurring state reported by the
     * getter comes from _recurrType.
     */
    private Boolean _isRecurring;
    private Integer _recurHour;
    private Integer _recurMinute;
    private String _recurDaysOfWeek;
    private String _recurDaysOfMonth;
    private DateTime _creationDate;
    private Long _createdBy;
    /**
     * Starts as an empty set, so getTaskNotifications returns null only if setTaskNotifications
     * was given null. The getter hands back this live set, so callers add recipients to it
     * directly. Notifications hash by their recipient fields, so adding the same recipient twice
     * keeps one entry.
     */
    private Set<ScheduledTaskNotification> _taskNotifications = Sets.newHashSet();
    
    
    @Override
    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        _id = id;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    @Override
    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String desc)
    {
        _description = desc;
    }

    public ScheduledTaskType getTaskType()
    {
        return _taskType;
    }

    public void setTaskType(ScheduledTaskType taskType)
    {
        _taskType = taskType;
    }

    /**
     * Get how the task is scheduled to run.
     */
    public RecurrenceScheduleType getScheduleType()
    {
        return _scheduleType;
    }

    public void setScheduleType(RecurrenceScheduleType scheduleType)
    {
        _scheduleType = scheduleType;
    }

    public RecurrencePeriodType getRecurrType()
    {
        return _recurrType;
    }

    public void setRecurrType(RecurrencePeriodType recurrType)
    {
        _recurrType = recurrType;
    }

    /**
     * The date when when the schedule will set to be run, regardless of when it is actually run.
     */
    public DateTime getBeginDate()
    {
        return _beginDate;
    }

    public void setBeginDate( DateTime beginDate )
    {
        _beginDate = beginDate;
    }

    /**
     * Checks to see if this Task is recurring
     * 
     *  returns _recurrType != RecurrencePeriodType.NO_RECUR
     */
    @Override
    public Boolean getIsRecurring()
    {
        // A null recurrence type does not equal NO_RECUR, so it falls to the else branch: a task
        // with no recurrence type set reports TRUE. Only an explicit NO_RECUR gives FALSE.
        if ( RecurrencePeriodType.NO_RECUR.equals( getRecurrType() ) )
        {
            return Boolean.FALSE;
        }
        else
        {
            return Boolean.TRUE;
        }

    }

    public void setIsRecurring(Boolean isRecurring)
    {
        _isRecurring = isRecurring;
    }

    public Integer getRecurHour()
    {
        return _recurHour;
    }

    public void setRecurHour(Integer hour)
    {
        _recurHour = hour;
    }

    public Integer getRecurMinute()
    {
        return _recurMinute;
    }

    public void setRecurMinute(Integer min)
    {
        _recurMinute = min;
    }

    public String getRecurDaysOfWeek()
    {
        return _recurDaysOfWeek;
    }

    public void setRecurDaysOfWeek(String daysOfWeek)
    {
        _recurDaysOfWeek = daysOfWeek;
    }

    public String getRecurDaysOfMonth()
    {
        return _recurDaysOfMonth;
    }

    public void setRecurDaysOfMonth(String daysOfMonth)
    {
        _recurDaysOfMonth = daysOfMonth;
    }

    public void setCreationDate(DateTime creationDate)
    {
        _creationDate = creationDate;
    }

    public Set<ScheduledTaskNotification> getTaskNotifications()
    {
        return _taskNotifications;
    }

    public void setTaskNotifications(Set<ScheduledTaskNotification> taskNotifications)
    {
        _taskNotifications = taskNotifications;
    }

    @Override
    public ScheduledTaskType getTypeName()
    {
        return getTaskType();
    }

    @Override
    public DateTime getCreationDate()
    {
        return _creationDate;
    }

    @Override
    public Long getCreatedBy()
    {
        return _createdBy;
    }

    public void setCreatedBy(Long userId)
    {
        _createdBy = userId;
    }
    
    @Override
    public ScheduledTaskType getSource()
    {
        return getTaskType();
    }

    @Override
    public String getStatus()
    {
        // Gives the NO_STATUS label, "No Status"; the status of each run is held on
        // ScheduledTaskRun, not on the task.
        return ScheduledTaskRunStatus.NO_STATUS.getName();
    }

    @Override
    public String getIconStatus()
    {
        // Empty string, so a base task carries no icon status.
        return "";
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same fields that isEquals compares, so equal tasks hash alike. getIsRecurring
        // is hashed, so the derived recurring flag counts, not the stored one. Every field here is
        // mutable: changing one while the task sits in a hash set or map changes its hash, and the
        // entry is no longer found.
        HashCodeBuilder hashCode = new HashCodeBuilder();
        hashCode.append(_name)
                .append(_description)
                .append(_taskType)
                .append(_scheduleType)
                .append(_recurrType)
                .append(_beginDate)
                .append(getIsRecurring())
                .append(_recurHour)
                .append(_recurMinute)
                .append(_recurDaysOfWeek)
                .append(_recurDaysOfMonth)
                .append(_creationDate)
                .append(_createdBy);

        return hashCode.toHashCode();
    }
    

    @Override
    public boolean equals(Object o)
    {
        if ( o == null )
        {
            return false;
        }
        else if ( this == o )
        {
            return true;
        }
        else
        {
            final Class<?> other = o.getClass();
            // Exact class match: instances of two different concrete subclasses are never equal,
            // even with identical fields, which keeps equality symmetric.
            if ( other.equals( getClass() ) )
            {
                GenericScheduledTask casted = (GenericScheduledTask) o;
                return this.isEquals( casted );
            }
            else
            {
                return false;
            }
        }
    }

    private boolean isEquals(GenericScheduledTask other)
    {
        // Compares the descriptive fields through their getters. _id and the notifications are
        // excluded, matching the field list in hashCode.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append( getName(), other.getName() )
               .append( getDescription(), other.getDescription() )
               .append( getTaskType(), other.getTaskType() )
               .append( getScheduleType(), other.getScheduleType() )
               .append( getRecurrType(), other.getRecurrType() )
               .append( getBeginDate(), other.getBeginDate() )
               .append( getIsRecurring(), other.getIsRecurring() )
               .append( getRecurHour(), other.getRecurHour() )
               .append( getRecurMinute(), other.getRecurMinute() )
               .append( getRecurDaysOfWeek(), other.getRecurDaysOfWeek() )
               .append( getRecurDaysOfMonth(), other.getRecurDaysOfMonth() )
               .append( getCreationDate(), other.getCreationDate() )
               .append( getCreatedBy(), other.getCreatedBy() );
        return builder.isEquals();
    }

    public int compareTo(GenericScheduledTask task)
    {
        // A null argument sorts this task first.
        if ( task == null )
        {
            return (-1);
        }

        // Equal tasks give 0; otherwise the names decide, so two unequal tasks with the same name
        // also give 0. Both names must be non-null, because String.compareTo is called on this
        // name with the other as its argument.
        if ( this.equals( task ) )
        {
            return 0;
        }

        return getName().compareTo( task.getName() );
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public Long getTaskId()
    {
        return getId();
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public DateTime getNextRunTime()
    {
        // No run times are kept on the task itself, so both getNextRunTime and getPreviousRunTime
        // return null.
        return null;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public DateTime getPreviousRunTime()
    {
        return null;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public int compareTo(ScheduledTask o)
    {
        // ObjectUtils.compare with nullGreater set to true: a null name sorts after any non-null
        // name, and two null names compare as 0. Only names are compared here, and o itself must
        // be non-null.
        return ObjectUtils.compare( getName(), o.getName(), true );
    }
}
