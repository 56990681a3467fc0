package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskDao;
import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskRunDao;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Schedules the runs of generic tasks: a task has at most one SCHEDULED run ahead, made at its
 * start and, for a recurring task, again after each run. Recurrence times are the task's hour and
 * minute (UTC) on the days it names: days of the week (0 Sunday to 6 Saturday, comma separated) for
 * daily and weekly tasks, days of the month for monthly tasks; no days named means every day, or
 * the begin date's day of the month.
 */
@Service
public class DefaultTaskSchedulerService implements TaskSchedulerService
{
    /** How far ahead a next occurrence is looked for. */
    private static final int MAX_DAYS_AHEAD = 400;

    @Autowired
    private GenericScheduledTaskDao _genericScheduledTaskDao;

    @Autowired
    private GenericScheduledTaskRunDao _genericScheduledTaskRunDao;

    @Override
    public <C extends GenericScheduledTask> List<C> getAllScheduledTasks()
    {
        return _genericScheduledTaskDao.findScheduledTasks();
    }

    @Override
    public void addNewScheduledTaskRun(ScheduledTaskRun scheduledTaskRun)
    {
        if (scheduledTaskRun.getStatusChangeTime() == null)
        {
            scheduledTaskRun.setStatusChangeTime(now());
        }
        _genericScheduledTaskRunDao.add(scheduledTaskRun);
    }

    @Override
    public void deleteFutureScheduledRunsForTask(Long taskId)
    {
        _genericScheduledTaskRunDao.deleteFutureScheduledTaskRunsByTaskId(taskId);
    }

    /**
     * Adds the run that follows the task's latest run, when the task recurs.
     */
    @Override
    public void scheduleNextTaskRunForTask(GenericScheduledTask genericScheduledTask)
    {
        DateTime after = now();
        final List<ScheduledTaskRun> runs =
            _genericScheduledTaskRunDao.findScheduledTaskRunsByTaskId(genericScheduledTask.getId());
        if (!runs.isEmpty())
        {
            final DateTime latest = runs.get(runs.size() - 1).getScheduledRunTime();
            if (latest != null && latest.isAfter(after))
            {
                after = latest;
            }
        }
        final DateTime next = getNextOccurrence(genericScheduledTask, after);
        if (next != null)
        {
            addNewScheduledTaskRun(newRun(genericScheduledTask, next));
        }
    }

    @Override
    public ScheduledTaskRun getNextScheduledTaskRunByTaskId(long taskId)
    {
        return _genericScheduledTaskRunDao.getNextScheduledTaskRunByTaskId(taskId);
    }

    @Override
    public ScheduledTaskRun getLastCompletedTaskRunByTaskId(long taskId)
    {
        final List<ScheduledTaskRun> completedRuns = getAllCompletedScheduledTaskRunsByTaskId(taskId);
        return completedRuns.isEmpty() ? null : completedRuns.get(0);
    }

    @Override
    public List<ScheduledTaskRun> getAllCompletedScheduledTaskRunsByTaskId(long taskId)
    {
        return _genericScheduledTaskRunDao.findAllCompletedScheduledTaskRunsByTaskId(taskId);
    }

    /**
     * @param id the id of the run
     */
    @Override
    public void setScheduledTaskRunStatus(long id, ScheduledTaskRunStatus status)
    {
        final ScheduledTaskRun run = getRun(id);
        run.setTaskStatus(status);
        run.setStatusChangeTime(now());
        _genericScheduledTaskRunDao.update(run);
    }

    /**
     * @param id the id of the run
     */
    @Override
    public void setScheduledTaskRunDetailedStatus(long id, String detailedStatus)
    {
        final ScheduledTaskRun run = getRun(id);
        run.setDetailedStatus(detailedStatus);
        _genericScheduledTaskRunDao.update(run);
    }

    @Override
    public List<ScheduledTaskRun> findPastDueTaskRunsByTaskType(ScheduledTaskType scheduledTaskType)
    {
        return _genericScheduledTaskRunDao.findPastDueTaskRunsByTaskType(scheduledTaskType, now());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T findById(long id)
    {
        return (T) _genericScheduledTaskDao.findById(id);
    }

    /**
     * The first run: now for an immediate task, else the begin date (now when none); a recurring
     * task starts at its first occurrence from then on. A task to be run manually only gets none.
     */
    @Override
    public void scheduleInitialTaskRunForTask(GenericScheduledTask genericScheduledTask)
    {
        final RecurrenceScheduleType scheduleType = genericScheduledTask.getScheduleType();
        final DateTime now = now();
        DateTime first;
        if (RecurrenceScheduleType.IMMEDIATELY.equals(scheduleType))
        {
            first = now;
        }
        else
        {
            first = genericScheduledTask.getBeginDate() != null ? genericScheduledTask.getBeginDate() : now;
            if (genericScheduledTask.getIsRecurring())
            {
                first = getNextOccurrence(genericScheduledTask, (first.isAfter(now) ? first : now).minusMillis(1));
            }
            else if (RecurrenceScheduleType.MANUAL_ONLY.equals(scheduleType))
            {
                first = null;
            }
        }
        if (first != null)
        {
            addNewScheduledTaskRun(newRun(genericScheduledTask, first));
        }
    }

    /**
     * The current date and time; the time zone of the task's creator is not known here, so UTC.
     */
    @Override
    public DateTime getCreatedByUserCurrentDate(GenericScheduledTask genericScheduledTask)
    {
        return now();
    }

    /**
     * The first occurrence of the task's recurrence after the given time, or null for a task that
     * does not recur.
     */
    DateTime getNextOccurrence(GenericScheduledTask task, DateTime after)
    {
        final RecurrencePeriodType recurrType = task.getRecurrType();
        if (recurrType == null || RecurrencePeriodType.NO_RECUR.equals(recurrType))
        {
            return null;
        }
        final int hour = task.getRecurHour() != null ? task.getRecurHour() : 0;
        final int minute = task.getRecurMinute() != null ? task.getRecurMinute() : 0;
        final Set<Integer> days;
        if (RecurrencePeriodType.MONTHLY.equals(recurrType))
        {
            days = parseDays(task.getRecurDaysOfMonth());
            if (days.isEmpty())
            {
                days.add(task.getBeginDate() != null ? task.getBeginDate().getDayOfMonth() : 1);
            }
        }
        else
        {
            days = parseDays(task.getRecurDaysOfWeek());
        }

        DateTime candidate = after.withZone(DateTimeZone.UTC).withTime(hour, minute, 0, 0);
        for (int i = 0; i <= MAX_DAYS_AHEAD; i++, candidate = candidate.plusDays(1))
        {
            if (!candidate.isAfter(after))
            {
                continue;
            }
            final int day = RecurrencePeriodType.MONTHLY.equals(recurrType)
                ? candidate.getDayOfMonth() : candidate.getDayOfWeek() % DateTimeConstants.SUNDAY;
            if (days.isEmpty() || days.contains(day))
            {
                return candidate;
            }
        }
        return null;
    }

    private static Set<Integer> parseDays(String days)
    {
        final Set<Integer> result = new HashSet<Integer>();
        for (String day : StringUtils.split(StringUtils.deleteWhitespace(StringUtils.defaultString(days)), ','))
        {
            result.add(Integer.valueOf(day));
        }
        return result;
    }

    private ScheduledTaskRun getRun(long id)
    {
        final ScheduledTaskRun run = _genericScheduledTaskRunDao.findById(id);
        if (run == null)
        {
            throw new TaskSchedulerServiceException(TaskSchedulerServiceErrorCode.TASK_SCHEDULER_ERROR);
        }
        return run;
    }

    private static ScheduledTaskRun newRun(GenericScheduledTask task, DateTime scheduledRunTime)
    {
        final ScheduledTaskRun run = new ScheduledTaskRun();
        run.setScheduledTask(task);
        run.setTaskStatus(ScheduledTaskRunStatus.SCHEDULED);
        run.setScheduledRunTime(scheduledRunTime);
        return run;
    }

    private static DateTime now()
    {
        return DateTime.now(DateTimeZone.UTC);
    }
}
