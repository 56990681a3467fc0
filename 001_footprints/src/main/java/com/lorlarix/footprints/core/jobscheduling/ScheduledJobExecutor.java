/*
 * Runs the stored job steps either through the system session service or directly, then reports
 * the outcome to Quartz. A result other than true is only logged as a warning. A thrown error is
 * logged and rethrown, so Quartz sees the run as failed. The created job is kept in a volatile
 * field, so that interrupt, called from another thread, acts on the instance that execute built.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;
import org.springframework.context.ApplicationContext;

/**
 * The Quartz job behind every stored job configuration: creates the {@link ScheduledJob} from its
 * class name and runs its preRun, run and postRun with the stored job parameters, under the job's
 * system component when the context has a system session service.
 */
public class ScheduledJobExecutor implements InterruptableJob
{
    private static final Log LOG = LogFactory.getLog();

    static final String JOB_CLASS_KEY = "jobClass";

    static final String JOB_PARAMETERS_KEY = "jobParameters";

    /**
     * Stays null until execute creates a job; interrupt does nothing before then.
     */
    private volatile ScheduledJob _scheduledJob;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        // Quartz merges trigger data over job detail data, so a trigger can override the class or
        // parameters.
        final JobDataMap dataMap = context.getMergedJobDataMap();
        final String jobName = context.getJobDetail().getKey().getName();
        final String groupName = context.getJobDetail().getKey().getGroup();
        // A missing entry gives null, which is passed unchanged to preRun, run and postRun.
        final String[] jobParameters = (String[]) dataMap.get(JOB_PARAMETERS_KEY);

        try
        {
            _scheduledJob = DefaultJobSchedulingService.newScheduledJob(dataMap.getString(JOB_CLASS_KEY));
        }
        catch (JobSchedulingServiceException ex)
        {
            throw new JobExecutionException(ex);
        }

        final ApplicationContext ctx = CoreSpringContext.getApplicationContext();
        final SessionContextExecutionCallback<Boolean> callback = new SessionContextExecutionCallback<Boolean>()
        {
            @Override
            public Boolean execute()
            {
                _scheduledJob.preRun(jobParameters);
                // The finally makes postRun follow run even when run throws; a failing preRun
                // skips both.
                try
                {
                    return _scheduledJob.run(jobParameters);
                }
                finally
                {
                    _scheduledJob.postRun(jobParameters);
                }
            }
        };

        try
        {
            final Boolean result;
            // Checking for beans first avoids the exception getBean throws when no
            // SystemSessionService is defined.
            if (!ctx.getBeansOfType(SystemSessionService.class).isEmpty())
            {
                result = ctx.getBean(SystemSessionService.class)
                            .executeWithComponentContext(_scheduledJob.getSystemComponent(), callback);
            }
            else
            {
                result = callback.execute();
            }

            // A null result counts as unsuccessful, the same as false.
            if (!Boolean.TRUE.equals(result))
            {
                LOG.warn("Job {0} in group {1} did not finish successfully.", jobName, groupName);
            }
        }
        catch (Throwable th)
        {
            LOG.error(th, "Error executing job {0} in group {1}.", jobName, groupName);
            throw new JobExecutionException(new JobSchedulingServiceException(
                JobSchedulingServiceErrorCode.JOB_EXECUTION_ERROR, new Object[] { jobName }, th));
        }
    }

    @Override
    public void interrupt() throws UnableToInterruptJobException
    {
        // Reading the volatile field once keeps the null check and the call on the same instance.
        final ScheduledJob scheduledJob = _scheduledJob;
        if (scheduledJob != null)
        {
            scheduledJob.interrupt();
        }
    }
}
