package com.lorlarix.footprints.core.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskDao;
import com.lorlarix.footprints.core.dataaccess.dao.GenericScheduledTaskRunDao;
import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrencePeriodType;
import com.lorlarix.footprints.core.taskmanagement.generic.RecurrenceScheduleType;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.generic.TaskSchedulerService;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;
import com.lorlarix.footprints.core.taskmanagement.original.TaskManagementService;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Runs once the generic task DAOs are in the context (until then the scheduled task services are
 * left out of the scan, and the test is skipped).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultTaskSchedulerServiceTest
{
    @Autowired(required = false)
    private TaskSchedulerService _taskSchedulerService;

    @Autowired(required = false)
    private TaskManagementService _taskManagementService;

    @Autowired(required = false)
    private GenericScheduledTaskDao _genericScheduledTaskDao;

    @Autowired(required = false)
    private GenericScheduledTaskRunDao _genericScheduledTaskRunDao;

    /**
     * A daily task at 06:30 gets its first run and the next one a day later; the first run's status
     * is recorded; the task is listed and deleted through the task management service.
     */
    @Test
    public void recurringTaskRecordsTwoRunsAndTheirStatus()
    {
        Assume.assumeTrue(_taskSchedulerService != null && _taskManagementService != null);

        final ReportScheduledTask task = new ReportScheduledTask();
        task.setName("BackgroundTest-" + System.nanoTime());
        task.setTaskType(ScheduledTaskType.REPORT_SCHEDULE);
        task.setScheduleType(RecurrenceScheduleType.SCHEDULED_ONCE);
        task.setRecurrType(RecurrencePeriodType.DAILY);
        task.setRecurHour(6);
        task.setRecurMinute(30);
        task.setBeginDate(DateTime.now(DateTimeZone.UTC));
        task.setCreationDate(DateTime.now(DateTimeZone.UTC));
        task.setReportId(-1L);
        final GenericScheduledTask saved = _genericScheduledTaskDao.add(task);
        final long taskId = saved.getId();

        _taskSchedulerService.scheduleInitialTaskRunForTask(saved);
        _taskSchedulerService.scheduleNextTaskRunForTask(saved);

        final List<ScheduledTaskRun> runs = _genericScheduledTaskRunDao.findScheduledTaskRunsByTaskId(taskId);
        assertEquals(2, runs.size());
        final DateTime first = runs.get(0).getScheduledRunTime().withZone(DateTimeZone.UTC);
        assertEquals(6, first.getHourOfDay());
        assertEquals(30, first.getMinuteOfHour());
        assertEquals(first.plusDays(1).getMillis(), runs.get(1).getScheduledRunTime().getMillis());

        _taskSchedulerService.setScheduledTaskRunStatus(runs.get(0).getId(), ScheduledTaskRunStatus.DONE);
        _taskSchedulerService.setScheduledTaskRunDetailedStatus(runs.get(0).getId(), "Report sent.");
        final ScheduledTaskRun completed = _taskSchedulerService.getLastCompletedTaskRunByTaskId(taskId);
        assertEquals(runs.get(0).getId(), completed.getId());
        assertEquals(ScheduledTaskRunStatus.DONE, completed.getTaskStatus());
        assertEquals("Report sent.", completed.getDetailedStatus());
        assertEquals(runs.get(1).getId(), _taskSchedulerService.getNextScheduledTaskRunByTaskId(taskId).getId());

        boolean listed = false;
        for (ScheduledTask scheduledTask : _taskManagementService.getScheduledTasks())
        {
            listed |= Long.valueOf(taskId).equals(scheduledTask.getTaskId());
        }
        assertTrue(listed);
        assertTrue(_taskManagementService.deleteTask(ScheduledTaskType.REPORT_SCHEDULE.name(), taskId));
        assertNull(_taskSchedulerService.getNextScheduledTaskRunByTaskId(taskId));
    }
}
