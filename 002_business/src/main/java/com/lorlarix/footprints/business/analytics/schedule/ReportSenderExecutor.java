/*
 * Works through the report runs handed over by ReportSenderJob on a background thread. Runs marked
 * RESET_NEXT_RUN are not sent; only their follow-up run is handled. Every other run is submitted
 * as a ReportSender to a five-thread pool. A second pass then waits on each result for up to the
 * injected timeout. A run is marked DONE with the sender's returned text, followed by a next run
 * for a recurring task, or ERROR with the exception message. Injection happens by hand in init,
 * before any service call.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRun;
import com.lorlarix.footprints.core.taskmanagement.generic.ScheduledTaskRunStatus;
import com.lorlarix.footprints.core.taskmanagement.generic.TaskSchedulerService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;

/**
 * This executor receives a list of scheduled runs and executes them. When done,
 * it cleans up and schedules possible next runs.
 */
public class ReportSenderExecutor implements Runnable
{
	private static final Log LOG = LogFactory.getLog();

	/**
	 * Caps concurrent ReportSender tasks at five; with eight submitted runs, three wait in the
	 * pool's queue until a thread frees up.
	 */
	private static final int THREADS_POOL_SIZE = 5;

	/**
	 * Seconds to wait for each run's result in the collection pass; it stays 0 until init injects
	 * it.
	 */
	@Autowired
	@Qualifier("reportSenderExecutorTaskTimeout")
	private int _taskTimeout;

	/**
	 * Runs to process as passed in; null or empty means doRun does nothing.
	 */
	private final List<ScheduledTaskRun> _reportScheduledTaskRuns;

	@Autowired
	private TaskSchedulerService _taskSchedulerService;

	/**
	 * Constructor. Needs the list of report generation runs.
	 * 
	 * @param reportScheduledTaskRuns the report scheduled run processing runs.
	 */
	public ReportSenderExecutor(List<ScheduledTaskRun> reportScheduledTaskRuns)
	{
		_reportScheduledTaskRuns = reportScheduledTaskRuns;
	}

	@Override
	public void run()
	{
		// Runs doRun through SessionContextExecutionCallbackUtils under the SYSTEM component; the
		// callback has no result, so it returns null.
		SessionContextExecutionCallback<Void> callBack = new SessionContextExecutionCallback<Void>()
		{
			@Override
			public Void execute()
			{
				doRun();
				return null;
			}
		};
		SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
	}

	/**
	 * Execute the batch run and process report results.
	 */
	private void doRun()
	{
		LOG.debug("Scheduled report batch executor starting.");

		/*
		 * Return if tasks are not passed, or if task list is empty
		 */
		if ((_reportScheduledTaskRuns == null) || _reportScheduledTaskRuns.isEmpty()) {
			LOG.debug("No scheduled runs found to execute");
			return;
		}
		LOG.debug("Runs received. Starting scheduled report execution batch");
		/*
		 * Initializing Spring annotations manually because this class is created dynamically
		 */
		init();
		LOG.debug("Initialization complete");

		/*
		 * Creating the threads pool that will execute the threads
		 */
		ExecutorService executor = Executors.newFixedThreadPool(THREADS_POOL_SIZE);
		/*
		 * Create a map to store the run and its corresponding execution result
		 */
		Map<ScheduledTaskRun, Future<String>> executionResults = new HashMap<ScheduledTaskRun, Future<String>>();

		try {
			for (ScheduledTaskRun taskRun : _reportScheduledTaskRuns) {
				LOG.debug("Run execution started");
				// A RESET_NEXT_RUN run is marked RUNNING, then SCHEDULED once a next run exists
				// for a recurring task, or DONE for a one-off task.
				if (ScheduledTaskRunStatus.RESET_NEXT_RUN.equals(taskRun.getTaskStatus())) {
					/*
					 * Only create the next run for this task, if a recurrence exists
					 */
					_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.RUNNING);
					LOG.debug("Getting Scheduled Task object to create a new run if necessary");
					GenericScheduledTask task = taskRun.getScheduledTask();
					LOG.debug("Found parent task for this run.");
					if (task != null) {
						if (task.getIsRecurring()) {
							LOG.debug("Creating next run based on recurrence settings.");
							_taskSchedulerService.scheduleNextTaskRunForTask(task);
							_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.SCHEDULED);
							LOG.debug("Next run created.");
						}
						else {
							_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.DONE);
							LOG.debug("No recurrence settings found so not creating a next run.");
						}
					}
					else {
						LOG.debug("No task found for the run. It could have been deleted while the run was in process.");
					}
				}
				else {
					// Submission does not wait; the Future is kept so the second loop can read the
					// sender's result string.
					Future<String> taskResult = executor.submit(new ReportSender(taskRun));
					executionResults.put(taskRun, taskResult);
				}
			}
		}
		catch (Throwable t) {
			// An exception ends the submission loop, so later runs in the list are not submitted,
			// while those already submitted still get their results collected below.
			LOG.error(t, "Failed to run Scheduled Report tasks.");
		}
		finally {
			// shutdown accepts no new tasks but lets submitted ones finish; it does not wait,
			// which the timed get calls below do instead.
			executor.shutdown();
			LOG.debug("Run execution completed");
		}
		/*
		 * Processing the values returned by the threads
		 */
		for (Map.Entry<ScheduledTaskRun, Future<String>> entry : executionResults.entrySet()) {
			ScheduledTaskRun taskRun = entry.getKey();
			Future<String> result = entry.getValue();
			try {
				// The timeout counts from this call, not from submission, so a run read after
				// another run's 30 second wait has had those 30 seconds plus its own full timeout.
				String detailedStatus = result.get(_taskTimeout, TimeUnit.SECONDS);
				LOG.debug("Processing run execution results to set status and detailed status for the task.");
				// DONE and the returned text are written only once get succeeds; every failure
				// path below writes ERROR instead.
				_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.DONE);
				LOG.debug("Status set to DONE.");
				_taskSchedulerService.setScheduledTaskRunDetailedStatus(taskRun.getId(), detailedStatus);
				LOG.debug("Detailed Status set to: " + detailedStatus);
				/*
				 * Create a new run for the future
				 */
				LOG.debug("Getting Scheduled Task object to create a new run if necessary");
				GenericScheduledTask task = taskRun.getScheduledTask();
				LOG.debug("Found parent task for this run.");
				if (task != null) {
					if (task.getIsRecurring()) {
						LOG.debug("Creating next run based on recurrence settings.");
						// Recurring tasks get a next run only after success; the catch blocks
						// below create none.
						_taskSchedulerService.scheduleNextTaskRunForTask(task);
						LOG.debug("Next run created.");
					}
					else {
						LOG.debug("No recurrence settings found so not creating a next run.");
					}
				}
				else {
					LOG.debug("No task found for the run. It could have been deleted while the run was in process.");
				}
			}
			catch (InterruptedException ex) {
				LOG.error(ex, "Interruption of Scheduled Report task: " + taskName(taskRun)
						+ " run id: " + taskRun.getId());
				_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.ERROR);
				_taskSchedulerService.setScheduledTaskRunDetailedStatus(taskRun.getId(), ex.getMessage());
				// Restores the interrupt flag that get cleared by throwing, so the calling thread
				// can still see it.
				Thread.currentThread().interrupt();
			}
			catch (ExecutionException ex) {
				LOG.error(ex, "Error Executing Scheduled Report task: " + taskName(taskRun)
						+ " run id: " + taskRun.getId());
				_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.ERROR);
				_taskSchedulerService.setScheduledTaskRunDetailedStatus(taskRun.getId(), ex.getMessage());
			}
			catch (TimeoutException ex) {
				// cancel(true) interrupts the sender's thread if it is still running, which frees
				// a pool thread only if the sender reacts to interruption.
				result.cancel(true);
				LOG.error(ex, "Report generation timed out for scheduled report task: "
						+ taskName(taskRun) + " run id: " + taskRun.getId());
				_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.ERROR);
				_taskSchedulerService.setScheduledTaskRunDetailedStatus(taskRun.getId(), ex.getMessage());
			}
			catch (Throwable t) {
				// Also catches failures in the steps after get, such as scheduling the next run,
				// and then overwrites an already written DONE with ERROR.
				LOG.error(t, "Report batch execution failure.");
				_taskSchedulerService.setScheduledTaskRunStatus(taskRun.getId(), ScheduledTaskRunStatus.ERROR);
				_taskSchedulerService.setScheduledTaskRunDetailedStatus(taskRun.getId(), t.getMessage());
			}
			finally {
				LOG.debug("finished batch executor run");
			}
		}
	}

	/**
	 * Initialize Spring annotation manually.
	 */
	private void init()
	{
		// Fills this instance's @Autowired fields from the business application context.
		ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
		applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
	}

	/**
	 * Name of the parent task of a run, or null when the task no longer exists.
	 */
	private static String taskName(ScheduledTaskRun taskRun)
	{
		// Used only to label log messages, so a deleted task gives a null name instead of an
		// exception.
		GenericScheduledTask task = taskRun.getScheduledTask();
		return (task != null) ? task.getName() : null;
	}

}
