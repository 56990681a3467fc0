/*
 * Polls for report runs whose scheduled time has passed and hands them to a ReportSenderExecutor
 * on a new single-thread executor. preRun must run first, since it injects _taskSchedulerService
 * into this instance before run uses it. run returns after the hand-off without waiting for the
 * reports to be sent, so a result of true says nothing about sending. false means an exception was
 * thrown while finding, marking or handing off the runs.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.generic.TaskSchedulerService;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTaskType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class ReportSenderJob implements ScheduledJob
{

	private static final Log LOG = LogFactory.getLog();

	public static final String JOB_GROUP = "ReportSenderJob";

	public static final String JOB_NAME = "ReportSenderJob";

	@Autowired
	private TaskSchedulerService _taskSchedulerService;

	@Override
	public boolean run(String[] jobParameters)
	{
		NopUtils.unused(jobParameters);
		LOG.debug("Starting Scheduled Report Polling Job.");
		try {
			// A null or empty list returns true, since finding nothing due counts as success.
			List<ScheduledTaskRun> taskRuns = _taskSchedulerService.findPastDueTaskRunsByTaskType(ScheduledTaskType.REPORT_SCHEDULE);
			if (taskRuns == null || taskRuns.isEmpty()) {
				LOG.debug("No scheduled report runs with scheduled run dates in the past were found.");
				return true;
			}
			for (ScheduledTaskRun taskRun : taskRuns) {
				LOG.debug("Setting scheduled report task (" + taskRun.getScheduledTask().getName()
						+ ") with task run id: " + taskRun.getId() + " to RUNNING status.");
				// RESET_NEXT_RUN runs keep that status so the executor can recognise them and only
				// handle their next run.
				if (!ScheduledTaskRunStatus.RESET_NEXT_RUN.equals(taskRun.getTaskStatus())) {
					_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.RUNNING);
				}
			}

			// Each poll gets its own single thread for the executor; shutdown lets that thread
			// finish the batch in the background and end afterwards.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new ReportSenderExecutor(taskRuns));
			executor.shutdown();
		}
		catch (Throwable th) {
			LOG.error(th, "Error executing Report Sender job.");
			return false;
		}
		LOG.debug("Finished Scheduled Report Polling Job.");
		return true;
	}

	@Override
	public void preRun(String[] jobParameters)
	{
		NopUtils.unused(jobParameters);
		ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
		applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
	}

	@Override
	public void postRun(String[] jobParameters)
	{
		NopUtils.unused(jobParameters);
	}

	@Override
	public void interrupt()
	{
	}

	@Override
	public SystemComponent getSystemComponent()
	{
		return SystemComponent.SYSTEM;
	}

}
