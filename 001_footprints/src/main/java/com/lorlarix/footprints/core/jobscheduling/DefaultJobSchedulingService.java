/*
 * Keeps job configurations as database rows tied to a scheduler instance and mirrors the enabled
 * jobs of this server's instance into a Quartz scheduler whose RAM job store keeps nothing across
 * restarts. Creating, updating or enabling a job persists its row first and then schedules it when
 * the row belongs to this instance, while startScheduler reloads all of the instance's rows before
 * starting Quartz and exporting the service. Methods that take a scheduler instance id pass the
 * call to that instance's service. _scheduler and _rmiServiceExporter are set by getScheduler and
 * exportService and cleared by stopScheduler; a scheduler that has been shut down is rebuilt on
 * its next use.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.JobSchedulerInstance;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.RmiUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder.IntervalUnit;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.remoting.rmi.RmiServiceExporter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;

/**
 * Job scheduling on an in-memory Quartz scheduler. The jobs are stored as
 * {@link JobConfigurationDetail} rows of this scheduler instance and handed to Quartz when the
 * scheduler starts and whenever they are created, updated or enabled. The service is exported over
 * RMI on the scheduler instance's port, so that other instances reach it through
 * {@link JobSchedulingFactory}.
 */
@Service
@Transactional
public class DefaultJobSchedulingService implements JobSchedulingService
{
    private static final Log LOG = LogFactory.getLog();

    /** Environment key naming this server's scheduler instance. */
    static final String SCHEDULER_INSTANCE_ID_PROPERTY = "JobSchedulerInstanceId";

    /**
     * Used when the environment does not set JobSchedulerInstanceId.
     */
    static final String DEFAULT_SCHEDULER_INSTANCE_ID = "default";

    /**
     * Host name given to a newly created instance row, and used as the RMI host name when the JVM
     * has none set.
     */
    private static final String DEFAULT_SERVICE_HOST_NAME = "localhost";

    /**
     * Named-query keys; they take the name, groupName and schedulerInstanceId parameters added
     * where each is run.
     */
    private static final String FIND_BY_NAME_AND_GROUP = "JobConfigurationDetail.findByNameAndGroup";

    private static final String FIND_BY_GROUP = "JobConfigurationDetail.findByGroup";

    private static final String FIND_BY_GROUP_FOR_ALL_SCHEDULERS = "JobConfigurationDetail.findByGroupForAllSchedulers";

    private static final String FIND_BY_SCHEDULER_INSTANCE = "JobConfigurationDetail.findBySchedulerInstance";

    private static final String FIND_ALL = "JobConfigurationDetail.findAll";

    /**
     * Poll step of waitForJob: a 10-second wait checks about 50 times.
     */
    private static final long WAIT_INTERVAL_MILLIS = 200L;

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private ApplicationContext _applicationContext;

    @Autowired
    private Environment _environment;

    /**
     * Read once from the environment and then cached; only modifySchedulerInstanceId changes it
     * afterwards.
     */
    private String _schedulerInstanceId;

    /**
     * Null until getScheduler builds it and again after stopScheduler; unscheduleJob, waitForJob
     * and getCurrentlyExecutingJobs read the field directly, so they never build a scheduler.
     */
    private Scheduler _scheduler;

    /**
     * Set while the service is exported; exportService does nothing while it is set.
     */
    private RmiServiceExporter _rmiServiceExporter;

    @Override
    public void createJob(JobConfigurationDetail jobConfigurationDetail)
    {
        final JobSchedulerInstance instance = getInstanceOf(jobConfigurationDetail);
        // Names are unique only within one instance: the same name and group may exist on another
        // instance.
        if (findJobConfiguration(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName(),
                                 instance.getId()) != null)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.JOB_ALREADY_EXISTS,
                new Object[] { jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName(),
                               jobConfigurationDetail.getJobClass(), instance.getJobSchedulerInstanceId() });
        }
        // Refuses a class that is not a ScheduledJob before anything is stored.
        newScheduledJob(jobConfigurationDetail.getJobClass());

        jobConfigurationDetail.setSchedulerInstance(instance);
        if (jobConfigurationDetail.getCreationDate() == null)
        {
            jobConfigurationDetail.setCreationDate(new Date());
        }
        _dataAccessService.persist(jobConfigurationDetail);

        // A job of another instance is only stored; that instance picks it up when its scheduler
        // starts.
        if (isCurrentInstance(instance) && jobConfigurationDetail.isEnabled())
        {
            scheduleJob(jobConfigurationDetail);
        }
    }

    @Override
    public void createJobs(Set<JobConfigurationDetail> jobConfigurationDetails)
    {
        for (JobConfigurationDetail jobConfigurationDetail : jobConfigurationDetails)
        {
            createJob(jobConfigurationDetail);
        }
    }

    @Override
    public void updateJob(JobConfigurationDetail jobConfigurationDetail)
    {
        final JobSchedulerInstance instance = getInstanceOf(jobConfigurationDetail);
        // The class is checked again, but there is no existence check: persist stores the given
        // object as it is.
        newScheduledJob(jobConfigurationDetail.getJobClass());
        jobConfigurationDetail.setSchedulerInstance(instance);
        _dataAccessService.persist(jobConfigurationDetail);

        if (isCurrentInstance(instance))
        {
            // Quartz cannot take a second job under the same key, so the old job and its trigger
            // are removed before the new trigger is added; a disabled job simply stays removed.
            unscheduleJob(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName());
            if (jobConfigurationDetail.isEnabled())
            {
                scheduleJob(jobConfigurationDetail);
            }
        }
    }

    @Override
    public void deleteJob(JobConfigurationDetail jobConfigurationDetail, Long runningTimeInSeconds, Boolean isForce)
    {
        if (jobConfigurationDetail == null)
        {
            return;
        }
        // Only this instance's scheduler is waited on and cleared; for another instance's job the
        // row alone is deleted here.
        if (isCurrentInstance(getInstanceOf(jobConfigurationDetail)))
        {
            waitForJob(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName(),
                       runningTimeInSeconds, Boolean.TRUE.equals(isForce));
            unscheduleJob(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName());
        }
        // The row is found by id, or by name, group and instance when the object has no id.
        final JobConfigurationDetail stored = jobConfigurationDetail.getId() != null
            ? _dataAccessService.retrieve(JobConfigurationDetail.class, jobConfigurationDetail.getId())
            : findJobConfiguration(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName(),
                                   getInstanceOf(jobConfigurationDetail).getId());
        if (stored != null)
        {
            _dataAccessService.hardDelete(stored);
        }
    }

    @Override
    public void deleteJob(JobConfigurationDetail jobConfigurationDetail)
    {
        // Zero wait without force: the loop in waitForJob is skipped, so a running job makes the
        // delete fail with MAX_TIME_TO_WAIT_EXCEEDED.
        deleteJob(jobConfigurationDetail, 0L, Boolean.FALSE);
    }

    @Override
    public JobConfigurationDetail getJobConfiguration(String jobName, String groupName)
    {
        // getJobSchedulerInstance creates this instance's row if it is missing.
        return findJobConfiguration(jobName, groupName, getJobSchedulerInstance().getId());
    }

    @Override
    public JobConfigurationDetail getJobConfiguration(String jobName, String groupName, Long schedulerInstanceId)
    {
        return findJobConfiguration(jobName, groupName, schedulerInstanceId);
    }

    @Override
    public List<JobConfigurationDetail> getAllJobConfigurations(boolean onlyRelevantOnly)
    {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        // True restricts the list to this instance's rows; false returns the rows of all
        // instances.
        if (onlyRelevantOnly)
        {
            criteria.addQueryParameter("schedulerInstanceId", getJobSchedulerInstance().getId());
            return _dataAccessService.executeNamedQuery(FIND_BY_SCHEDULER_INSTANCE, criteria);
        }
        return _dataAccessService.executeNamedQuery(FIND_ALL, criteria);
    }

    @Override
    public List<JobConfigurationDetail> getJobConfigurationsByGroupNames(Collection<String> groupNames)
    {
        final List<JobConfigurationDetail> result = new ArrayList<JobConfigurationDetail>();
        // One query per group, with the results appended in turn; an empty collection gives an
        // empty list.
        for (String groupName : groupNames)
        {
            final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
            criteria.addQueryParameter("groupName", groupName);
            criteria.addQueryParameter("schedulerInstanceId", getJobSchedulerInstance().getId());
            result.addAll(_dataAccessService.<JobConfigurationDetail>executeNamedQuery(FIND_BY_GROUP, criteria));
        }
        return result;
    }

    @Override
    public List<JobConfigurationDetail> getJobConfigurationsByGroupNamesForAllSchedulers(Collection<String> groupNames)
    {
        final List<JobConfigurationDetail> result = new ArrayList<JobConfigurationDetail>();
        for (String groupName : groupNames)
        {
            final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
            criteria.addQueryParameter("groupName", groupName);
            result.addAll(_dataAccessService.<JobConfigurationDetail>executeNamedQuery(
                FIND_BY_GROUP_FOR_ALL_SCHEDULERS, criteria));
        }
        return result;
    }

    @Override
    public void shutdownScheduler(Long runningTimeInSeconds, Boolean isForce)
    {
        if (_scheduler == null)
        {
            return;
        }
        // Each running job gets the full wait of its own, so with three jobs the total wait can
        // reach three times runningTimeInSeconds.
        for (RunningJobDetail runningJob : getRunningJobsDetail())
        {
            waitForJob(runningJob.getName(), runningJob.getGroupName(), runningTimeInSeconds,
                       Boolean.TRUE.equals(isForce));
        }
        // Even after a forced interrupt, shutdownScheduler waits for running jobs to finish.
        shutdownScheduler();
    }

    @Override
    public void shutdownScheduler()
    {
        // True makes Quartz block until the running jobs finish.
        stopScheduler(true);
    }

    @Override
    public void pauseJob(String jobName, String jobGroup, Long schedulerInstanceId, Boolean isRemote)
    {
        getTargetService(schedulerInstanceId, isRemote).pauseJob(jobName, jobGroup);
    }

    @Override
    public void pauseJob(String jobName, String jobGroup)
    {
        try
        {
            // getScheduler builds a scheduler when none exists, so this works on an unstarted,
            // empty one before startScheduler has run.
            getScheduler().pauseJob(JobKey.jobKey(jobName, jobGroup));
        }
        catch (SchedulerException ex)
        {
            throw schedulingError(ex);
        }
    }

    @Override
    public void resumeJob(String jobName, String jobGroup)
    {
        try
        {
            getScheduler().resumeJob(JobKey.jobKey(jobName, jobGroup));
        }
        catch (SchedulerException ex)
        {
            throw schedulingError(ex);
        }
    }

    @Override
    public void removeJob(String jobName, String jobGroup, Long schedulerInstanceId, Boolean isRemote)
    {
        getTargetService(schedulerInstanceId, isRemote).removeJob(jobName, jobGroup);
    }

    @Override
    public void removeJob(String jobName, String jobGroup)
    {
        // With no stored configuration, deleteJob returns at once, and the Quartz job is still
        // removed by the next line.
        deleteJob(getJobConfiguration(jobName, jobGroup));
        unscheduleJob(jobName, jobGroup);
    }

    @Override
    public void removeJobs(Collection<JobConfigurationDetail> jobConfigurationDetails, Long runningTimeInSeconds,
                           Boolean isRemote, boolean isForce)
    {
        for (JobConfigurationDetail jobConfigurationDetail : jobConfigurationDetails)
        {
            final JobSchedulerInstance instance = getInstanceOf(jobConfigurationDetail);
            // Each configuration goes to its own instance's service, which waits for and
            // unschedules the job on its own scheduler.
            getTargetService(instance.getId(), isRemote).deleteJob(jobConfigurationDetail, runningTimeInSeconds,
                                                                   isForce);
        }
    }

    @Override
    public void removeJobsByGroupNames(Collection<String> groupNames, Long schedulerInstanceId, Boolean isRemote,
                                       boolean isForce)
    {
        final JobSchedulingService targetService = getTargetService(schedulerInstanceId, isRemote);
        final JobSchedulerInstance instance = targetService.getJobSchedulerInstance();
        for (JobConfigurationDetail jobConfigurationDetail : targetService.getJobConfigurationsByGroupNames(groupNames))
        {
            // The wait used is the target instance's default maximum, not one given by the caller.
            targetService.deleteJob(jobConfigurationDetail, instance.getDefaultMaxTimeToWait(), isForce);
        }
    }

    @Override
    public void enableJob(String jobName, String jobGroup)
    {
        final JobConfigurationDetail jobConfigurationDetail = getExistingJobConfiguration(jobName, jobGroup);
        jobConfigurationDetail.setEnabled(true);
        // updateJob persists the flag and reschedules the job when it belongs to this instance.
        updateJob(jobConfigurationDetail);
    }

    @Override
    public void disableJob(String jobName, String jobGroup, Long schedulerInstanceId, Boolean isRemote)
    {
        getTargetService(schedulerInstanceId, isRemote).disableJob(jobName, jobGroup);
    }

    @Override
    public void disableJob(String jobName, String jobGroup)
    {
        final JobConfigurationDetail jobConfigurationDetail = getExistingJobConfiguration(jobName, jobGroup);
        jobConfigurationDetail.setEnabled(false);
        updateJob(jobConfigurationDetail);
    }

    @Override
    public boolean isSchedulerRunning()
    {
        try
        {
            // A scheduler that was built but never started, or is in standby, counts as not
            // running.
            return _scheduler != null && _scheduler.isStarted() && !_scheduler.isShutdown()
                && !_scheduler.isInStandbyMode();
        }
        catch (SchedulerException ex)
        {
            throw schedulingError(ex);
        }
    }

    @Override
    public boolean isJobRunning(String jobName, String groupName)
    {
        final JobKey jobKey = JobKey.jobKey(jobName, groupName);
        // Jobs are matched by their Quartz key, which scheduleJob sets to the configuration's name
        // and group.
        for (JobExecutionContext context : getCurrentlyExecutingJobs())
        {
            if (jobKey.equals(context.getJobDetail().getKey()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<RunningJobDetail> getRunningJobsDetail()
    {
        final List<RunningJobDetail> result = new ArrayList<RunningJobDetail>();
        for (JobExecutionContext context : getCurrentlyExecutingJobs())
        {
            final RunningJobDetail detail = new RunningJobDetail();
            detail.setName(context.getJobDetail().getKey().getName());
            detail.setGroupName(context.getJobDetail().getKey().getGroup());
            detail.setStartTime(context.getFireTime());
            // Elapsed time in milliseconds since the current execution fired.
            detail.setRunTime(System.currentTimeMillis() - context.getFireTime().getTime());
            detail.setPreviousStartTime(context.getPreviousFireTime());
            detail.setNextStartTime(context.getNextFireTime());
            detail.setScheduledStartTime(context.getScheduledFireTime());
            detail.setIsRecovering(context.isRecovering());
            result.add(detail);
        }
        return result;
    }

    @Override
    public String getSchedulerInstanceId()
    {
        if (_schedulerInstanceId == null)
        {
            _schedulerInstanceId = _environment.getProperty(SCHEDULER_INSTANCE_ID_PROPERTY,
                                                            DEFAULT_SCHEDULER_INSTANCE_ID);
        }
        return _schedulerInstanceId;
    }

    @Override
    public void modifySchedulerInstanceId(String newSchedulerInstanceId)
    {
        // The new id must not be used by any instance row.
        if (findSchedulerInstance(newSchedulerInstanceId) != null)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.SCHEDULER_WITH_NAME_EXISTS,
                                                    new Object[] { newSchedulerInstanceId });
        }
        // The row is found under the old, still cached id; the cache is only changed once the row
        // is saved, as a lookup after the change would find no row.
        final JobSchedulerInstance instance = getJobSchedulerInstance();
        instance.setJobSchedulerInstanceId(newSchedulerInstanceId);
        _dataAccessService.persist(instance);
        _schedulerInstanceId = newSchedulerInstanceId;
    }

    @Override
    public void moveAllJobsToTargetInstance(String targetSchedulerInstanceId)
    {
        final JobSchedulerInstance target = findSchedulerInstance(targetSchedulerInstanceId);
        if (target == null)
        {
            throw new JobSchedulingServiceException(
                JobSchedulingServiceErrorCode.SCHEDULER_WITH_NAME_DOES_NOT_EXIST,
                new Object[] { targetSchedulerInstanceId });
        }
        // Refused while any job runs, since moving unschedules each job here.
        checkNoJobsRunning();
        for (JobConfigurationDetail jobConfigurationDetail : getAllJobConfigurations(true))
        {
            unscheduleJob(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName());
            jobConfigurationDetail.setSchedulerInstance(target);
            // The target instance schedules the moved jobs when its own scheduler starts.
            _dataAccessService.persist(jobConfigurationDetail);
        }
    }

    @Override
    public void deleteSchedulerInstance()
    {
        // Order matters: no job may run, then the scheduler and export stop without waiting, then
        // the job rows go, and the instance row goes last.
        checkNoJobsRunning();
        stopScheduler(false);
        for (JobConfigurationDetail jobConfigurationDetail : getAllJobConfigurations(true))
        {
            _dataAccessService.hardDelete(jobConfigurationDetail);
        }
        final JobSchedulerInstance instance = findSchedulerInstance(getSchedulerInstanceId());
        if (instance != null)
        {
            _dataAccessService.hardDelete(instance);
        }
    }

    @Override
    public synchronized void startScheduler()
    {
        try
        {
            // getScheduler builds a fresh scheduler if the last one was shut down.
            final Scheduler scheduler = getScheduler();
            for (JobConfigurationDetail jobConfigurationDetail : getAllJobConfigurations(true))
            {
                // A job with an immediate trigger ran when it was created: it does not run again.
                if (jobConfigurationDetail.isEnabled()
                    && jobConfigurationDetail.getTriggerType() != TriggerType.IMMEDIATE
                    && !scheduler.checkExists(
                        JobKey.jobKey(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName())))
                {
                    scheduleJob(jobConfigurationDetail);
                }
            }
            // Jobs are added before start so that the first triggers can fire as soon as it runs.
            scheduler.start();
        }
        catch (SchedulerException ex)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.FAILED_TO_START_SCHEDULER,
                                                    new Object[] { getSchedulerInstanceId() }, ex);
        }
        // The export happens after Quartz has started, so an export failure throws while the
        // scheduler keeps running.
        exportService();
        LOG.info("Job Scheduler instance {0} started.", getSchedulerInstanceId());
    }

    @Override
    public JobSchedulerInstance getJobSchedulerInstance()
    {
        JobSchedulerInstance instance = findSchedulerInstance(getSchedulerInstanceId());
        if (instance == null)
        {
            // A new row has port 0, which exportService replaces with a free port.
            instance = new JobSchedulerInstance();
            instance.setJobSchedulerInstanceId(getSchedulerInstanceId());
            instance.setServiceHostName(DEFAULT_SERVICE_HOST_NAME);
            instance.setServicePort(0);
            _dataAccessService.persist(instance);
        }
        return instance;
    }

    @Override
    public Date calculateNextExecution(String cronExpression, DateTime referenceDateTime, String timeZone)
        throws ParseException
    {
        final CronExpression expression = new CronExpression(cronExpression);
        // Without a time zone, CronExpression uses the JVM default.
        if (StringUtils.isNotBlank(timeZone))
        {
            expression.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        // A null reference means now; with "0 0 12 * * ?" and a reference at 13:00 the result is
        // 12:00 on the next day.
        final Date reference = referenceDateTime != null ? referenceDateTime.toDate() : new Date();
        return expression.getNextValidTimeAfter(reference);
    }

    @Override
    public Date getDateFromFixedPeriodCron(String cronExpression) throws ParseException
    {
        // Uses the JVM default time zone and counts from now.
        return new CronExpression(cronExpression).getNextValidTimeAfter(new Date());
    }

    /**
     * Stops the scheduler without waiting for running jobs and withdraws the RMI export when the
     * context closes.
     */
    @PreDestroy
    public void destroy()
    {
        // False: the context close does not wait for running jobs.
        stopScheduler(false);
    }

    /**
     * Creates the job that a configuration names.
     *
     * @param jobClass the class name of a {@link ScheduledJob}
     * @return a new instance of the job
     */
    static ScheduledJob newScheduledJob(String jobClass)
    {
        try
        {
            // Loaded with ScheduledJobExecutor's class loader; a missing class, a class that is
            // not a ScheduledJob and one without a no-argument constructor all end as
            // JOB_EXECUTION_ERROR.
            final Class<?> clazz = ClassUtils.forName(jobClass, ScheduledJobExecutor.class.getClassLoader());
            if (!ScheduledJob.class.isAssignableFrom(clazz))
            {
                throw new ClassCastException(jobClass + " is not a " + ScheduledJob.class.getName());
            }
            return (ScheduledJob) clazz.getDeclaredConstructor().newInstance();
        }
        catch (Throwable th)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.JOB_EXECUTION_ERROR,
                                                    new Object[] { jobClass }, th);
        }
    }

    private synchronized Scheduler getScheduler()
    {
        try
        {
            // Quartz cannot restart a shut-down scheduler, so a new one is built.
            if (_scheduler == null || _scheduler.isShutdown())
            {
                final Properties properties = new Properties();
                // StdSchedulerFactory returns an existing scheduler of the same name, so the
                // identity hash keeps two service objects in one JVM apart.
                properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME,
                                       "Footprints-" + getSchedulerInstanceId() + "-" + System.identityHashCode(this));
                properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
                // At most ten jobs run at the same time.
                properties.setProperty("org.quartz.threadPool.threadCount", "10");
                // RAMJobStore holds jobs in memory only, which is why startScheduler reloads them
                // from the rows.
                properties.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
                _scheduler = new StdSchedulerFactory(properties).getScheduler();
            }
            return _scheduler;
        }
        catch (SchedulerException ex)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.FAILED_TO_START_SCHEDULER,
                                                    new Object[] { getSchedulerInstanceId() }, ex);
        }
    }

    private synchronized void stopScheduler(boolean waitForJobsToComplete)
    {
        // The export is withdrawn before Quartz stops, and a failure to withdraw is only logged so
        // the shutdown still goes ahead.
        if (_rmiServiceExporter != null)
        {
            try
            {
                _rmiServiceExporter.destroy();
            }
            catch (RemoteException ex)
            {
                LOG.warn("Could not withdraw the RMI export of Job Scheduler instance {0}: {1}",
                         getSchedulerInstanceId(), ex.getMessage());
            }
            _rmiServiceExporter = null;
        }
        if (_scheduler != null)
        {
            try
            {
                _scheduler.shutdown(waitForJobsToComplete);
            }
            catch (SchedulerException ex)
            {
                throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.FAILED_TO_STOP_SCHEDULER,
                                                        new Object[] { getSchedulerInstanceId() }, ex);
            }
            // Cleared so that the next getScheduler builds a new scheduler.
            _scheduler = null;
        }
    }

    /**
     * Exports this service (its Spring proxy) over RMI on the instance's port. An instance stored
     * with port 0, or with a port that is taken, takes a free port, which is written back to its row
     * so that {@link JobSchedulingFactory} finds it.
     */
    private void exportService()
    {
        if (_rmiServiceExporter != null)
        {
            return;
        }
        final JobSchedulerInstance instance = getJobSchedulerInstance();
        // A port of 0, null, or one that cannot be bound now gets a free port, and the row is
        // saved so other instances connect to the right port.
        if (instance.getServicePort() == null || instance.getServicePort() == 0
            || !isFree(instance.getServicePort()))
        {
            instance.setServicePort(findFreePort());
            _dataAccessService.persist(instance);
        }
        // A host name already set for the JVM is kept; this property applies to every RMI export
        // in the JVM.
        if (System.getProperty("java.rmi.server.hostname") == null)
        {
            System.setProperty("java.rmi.server.hostname", instance.getServiceHostName());
        }
        try
        {
            // The bean from the context is exported rather than this object, so remote calls pass
            // through its transactional proxy.
            _rmiServiceExporter = RmiUtils.registerService(JobSchedulingService.class,
                                                           _applicationContext.getBean(JobSchedulingService.class),
                                                           instance.getServicePort(), null);
        }
        catch (RemoteException ex)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.FAILED_TO_START_SCHEDULER,
                                                    new Object[] { getSchedulerInstanceId() }, ex);
        }
    }

    private static boolean isFree(int port)
    {
        // Binding succeeds only on a port that nothing holds; try-with-resources closes the socket
        // again.
        try (ServerSocket socket = new ServerSocket(port))
        {
            return true;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    private static int findFreePort()
    {
        // Port 0 lets the operating system pick a free port, which is read before the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private void scheduleJob(JobConfigurationDetail jobConfigurationDetail)
    {
        final TriggerType triggerType = jobConfigurationDetail.getTriggerType();
        final JobDataMap dataMap = new JobDataMap();
        // The executor receives only the class name and parameters and creates the job itself when
        // the trigger fires.
        dataMap.put(ScheduledJobExecutor.JOB_CLASS_KEY, jobConfigurationDetail.getJobClass());
        dataMap.put(ScheduledJobExecutor.JOB_PARAMETERS_KEY, jobConfigurationDetail.getJobParameterValues());

        // Either singleton flag selects SingletonScheduledJobExecutor.
        final Class<? extends Job> executorClass =
            jobConfigurationDetail.isGlobalSingleton() || jobConfigurationDetail.isInstanceSingleton()
                ? SingletonScheduledJobExecutor.class : ScheduledJobExecutor.class;
        // The job and its trigger share the name and group, which the other methods use as the
        // key.
        final JobDetail jobDetail = JobBuilder.newJob(executorClass)
            .withIdentity(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName())
            .usingJobData(dataMap)
            .build();

        final TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger()
            .withIdentity(jobConfigurationDetail.getName(), jobConfigurationDetail.getGroupName());
        final Date startDate = jobConfigurationDetail.getTriggerStartDate();
        // A DAILY, WEEKLY or MONTHLY job with no start date starts at the next time of day it is
        // set to; IMMEDIATE starts now even with a start date, and so does any other type without
        // one.
        if (startDate == null && (triggerType == TriggerType.DAILY || triggerType == TriggerType.WEEKLY
                                  || triggerType == TriggerType.MONTHLY))
        {
            triggerBuilder.startAt(nextTimeOfDay(jobConfigurationDetail));
        }
        else if (triggerType == TriggerType.IMMEDIATE || startDate == null)
        {
            triggerBuilder.startNow();
        }
        else
        {
            triggerBuilder.startAt(startDate);
        }
        if (jobConfigurationDetail.getTriggerEndDate() != null)
        {
            triggerBuilder.endAt(jobConfigurationDetail.getTriggerEndDate());
        }
        final Trigger trigger = triggerBuilder.withSchedule(buildSchedule(jobConfigurationDetail)).build();

        try
        {
            // Quartz refuses a key that already exists, which is why updateJob unschedules first
            // and startScheduler checks before calling this.
            getScheduler().scheduleJob(jobDetail, trigger);
        }
        catch (SchedulerException ex)
        {
            throw schedulingError(ex);
        }
    }

    private ScheduleBuilder<? extends Trigger> buildSchedule(JobConfigurationDetail jobConfigurationDetail)
    {
        // A frequency of 0 or below is treated as 1.
        final int frequency = Math.max(1, jobConfigurationDetail.getTriggerFrequency());
        // A configuration without a time zone uses the JVM default.
        final TimeZone timeZone = jobConfigurationDetail.getRealTimeZone() != null
            ? jobConfigurationDetail.getRealTimeZone() : TimeZone.getDefault();
        final TriggerType triggerType = jobConfigurationDetail.getTriggerType();
        if (triggerType == null)
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.TRIGGER_TYPE_NOT_SUPPORTED,
                                                    new Object[] { null });
        }
        switch (triggerType)
        {
            case SECONDLY:
                return repeat(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(frequency),
                              jobConfigurationDetail.getRepeatCount());
            case MINUTELY:
                return repeat(SimpleScheduleBuilder.simpleSchedule().withIntervalInMinutes(frequency),
                              jobConfigurationDetail.getRepeatCount());
            case HOURLY:
                // With minute 15 and frequency 4 the expression is "0 15 0/4 * * ?", firing at
                // 00:15, 04:15, 08:15 and so on; a frequency of 30 is capped to 0/23, firing at
                // 00:15 and 23:15 each day.
                return CronScheduleBuilder.cronSchedule(
                    "0 " + jobConfigurationDetail.getTriggerMinute() + " 0/" + Math.min(frequency, 23) + " * * ?")
                    .inTimeZone(timeZone);
            case DAILY:
                // Calendar intervals fire first at the start time and then every frequency days,
                // weeks or months, holding the hour of day across daylight saving changes.
                return calendarSchedule(IntervalUnit.DAY, frequency, timeZone);
            case WEEKLY:
                return calendarSchedule(IntervalUnit.WEEK, frequency, timeZone);
            case MONTHLY:
                return calendarSchedule(IntervalUnit.MONTH, frequency, timeZone);
            case CRON:
                try
                {
                    // An invalid cron expression ends in JOB_SCHEDULING_ERROR.
                    return CronScheduleBuilder.cronSchedule(new CronExpression(jobConfigurationDetail.getCron()))
                        .inTimeZone(timeZone);
                }
                catch (ParseException ex)
                {
                    throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.JOB_SCHEDULING_ERROR,
                                                            new Object[] { getSchedulerInstanceId() }, ex);
                }
            case IMMEDIATE:
                // A simple schedule with no repeat fires once, at the start time.
                return SimpleScheduleBuilder.simpleSchedule();
            default:
                // Reached by trigger types not listed above.
                throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.TRIGGER_TYPE_NOT_SUPPORTED,
                                                        new Object[] { triggerType });
        }
    }

    /**
     * The next time, from now on, at the configuration's trigger hour and minute in its time zone.
     */
    private static Date nextTimeOfDay(JobConfigurationDetail jobConfigurationDetail)
    {
        final TimeZone timeZone = jobConfigurationDetail.getRealTimeZone() != null
            ? jobConfigurationDetail.getRealTimeZone() : TimeZone.getDefault();
        // The calendar starts at the current moment in the configuration's zone.
        final Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(Calendar.HOUR_OF_DAY, jobConfigurationDetail.getTriggerHour());
        calendar.set(Calendar.MINUTE, jobConfigurationDetail.getTriggerMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // With 08:30 set and 09:00 now the result is 08:30 the next day; at 07:00 it is 08:30
        // today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }

    private static SimpleScheduleBuilder repeat(SimpleScheduleBuilder builder, int repeatCount)
    {
        // Quartz counts repeats after the first firing, so 3 gives four firings; 0 or a negative
        // count repeats forever.
        return repeatCount > 0 ? builder.withRepeatCount(repeatCount) : builder.repeatForever();
    }

    private static CalendarIntervalScheduleBuilder calendarSchedule(IntervalUnit unit, int frequency,
                                                                    TimeZone timeZone)
    {
        return CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
            .withInterval(frequency, unit)
            .inTimeZone(timeZone)
            .preserveHourOfDayAcrossDaylightSavings(true);
    }

    private void unscheduleJob(String jobName, String groupName)
    {
        // No scheduler means nothing is scheduled, so there is nothing to remove and none is
        // built.
        if (_scheduler == null)
        {
            return;
        }
        try
        {
            // Removes the job and its triggers; a key that does not exist is not an error.
            _scheduler.deleteJob(JobKey.jobKey(jobName, groupName));
        }
        catch (SchedulerException ex)
        {
            throw schedulingError(ex);
        }
    }

    /**
     * Waits until the job's current execution ends, at most the given time; a forced wait
     * interrupts the job when the time is up.
     */
    private void waitForJob(String jobName, String groupName, Long runningTimeInSeconds, boolean isForce)
    {
        // A null time counts as 0; 30 seconds gives a deadline 30000 ms from now.
        final long deadline = System.currentTimeMillis()
            + (runningTimeInSeconds != null ? runningTimeInSeconds : 0L) * 1000L;
        while (isJobRunning(jobName, groupName) && System.currentTimeMillis() < deadline)
        {
            try
            {
                Thread.sleep(WAIT_INTERVAL_MILLIS);
            }
            catch (InterruptedException ex)
            {
                // An interrupt ends the wait and restores the thread's interrupted flag; the
                // running check below still applies.
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (isJobRunning(jobName, groupName))
        {
            if (!isForce)
            {
                throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.MAX_TIME_TO_WAIT_EXCEEDED,
                                                        new Object[] { jobName, groupName, getSchedulerInstanceId() });
            }
            try
            {
                // Quartz can interrupt only a job that implements InterruptableJob and otherwise
                // throws, which becomes JOB_SCHEDULING_ERROR; the interrupt does not wait for the
                // job to end.
                _scheduler.interrupt(JobKey.jobKey(jobName, groupName));
            }
            catch (SchedulerException ex)
            {
                throw schedulingError(ex);
            }
        }
    }

    private List<JobExecutionContext> getCurrentlyExecutingJobs()
    {
        if (_scheduler == null)
        {
            // Without a scheduler no job can be running.
            return new ArrayList<JobExecutionContext>();
        }
        try
        {
            return _scheduler.getCurrentlyExecutingJobs();
        }
        catch (SchedulerException ex)
        {
            throw schedulingError(ex);
        }
    }

    private void checkNoJobsRunning()
    {
        if (!getCurrentlyExecutingJobs().isEmpty())
        {
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.JOBS_CURRENTLY_RUNNING,
                                                    new Object[] { getSchedulerInstanceId() });
        }
    }

    /**
     * The service of the given scheduler instance: this one for null, 0 or the current instance's
     * id, else the local bean or the RMI proxy that {@link JobSchedulingFactory} gives.
     */
    private JobSchedulingService getTargetService(Long schedulerInstanceId, Boolean isRemote)
    {
        final JobSchedulerInstance current = getJobSchedulerInstance();
        // Null, 0 or this instance's database id resolves to this service through its Spring bean.
        if (schedulerInstanceId == null || schedulerInstanceId == 0L || schedulerInstanceId.equals(current.getId()))
        {
            return _applicationContext.getBean(JobSchedulingService.class);
        }
        final JobSchedulerInstance instance = _dataAccessService.retrieve(JobSchedulerInstance.class,
                                                                          schedulerInstanceId);
        // The factory looks the service up by the instance's string id, remotely when isRemote is
        // true; an unknown id or no service fails with the numeric id.
        final JobSchedulingService service = instance == null ? null
            : JobSchedulingFactory.getInstance(instance.getJobSchedulerInstanceId(), Boolean.TRUE.equals(isRemote));
        if (service == null)
        {
            throw new JobSchedulingServiceException(
                JobSchedulingServiceErrorCode.SCHEDULER_WITH_NAME_DOES_NOT_EXIST, new Object[] { schedulerInstanceId });
        }
        return service;
    }

    private JobSchedulerInstance getInstanceOf(JobConfigurationDetail jobConfigurationDetail)
    {
        // A configuration without an instance is treated as belonging to this server's instance.
        return jobConfigurationDetail.getSchedulerInstance() != null
            ? jobConfigurationDetail.getSchedulerInstance() : getJobSchedulerInstance();
    }

    private boolean isCurrentInstance(JobSchedulerInstance instance)
    {
        // Compares the string instance ids, not the database ids.
        return getSchedulerInstanceId().equals(instance.getJobSchedulerInstanceId());
    }

    private JobConfigurationDetail getExistingJobConfiguration(String jobName, String groupName)
    {
        final JobConfigurationDetail jobConfigurationDetail = getJobConfiguration(jobName, groupName);
        if (jobConfigurationDetail == null)
        {
            // An unknown job is reported as JOB_SCHEDULING_ERROR.
            throw new JobSchedulingServiceException(JobSchedulingServiceErrorCode.JOB_SCHEDULING_ERROR,
                                                    new Object[] { getSchedulerInstanceId() });
        }
        return jobConfigurationDetail;
    }

    private JobConfigurationDetail findJobConfiguration(String jobName, String groupName, Long schedulerInstanceId)
    {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter("name", jobName);
        criteria.addQueryParameter("groupName", groupName);
        criteria.addQueryParameter("schedulerInstanceId", schedulerInstanceId);
        final List<JobConfigurationDetail> results = _dataAccessService.executeNamedQuery(FIND_BY_NAME_AND_GROUP,
                                                                                         criteria);
        // Only the first row of the result is used when several match.
        return results.isEmpty() ? null : results.get(0);
    }

    private JobSchedulerInstance findSchedulerInstance(String schedulerInstanceId)
    {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter("schedulerInstanceId", schedulerInstanceId);
        // The same query name as JobSchedulingFactory, so both resolve instance ids the same way.
        final List<JobSchedulerInstance> results = _dataAccessService.executeNamedQuery(
            JobSchedulingFactory.NAMED_QUERY_GET_SCHEDULER_INSTANCE, criteria);
        return results.isEmpty() ? null : results.get(0);
    }

    private JobSchedulingServiceException schedulingError(SchedulerException ex)
    {
        // Wraps a Quartz exception with this instance's id.
        return new JobSchedulingServiceException(JobSchedulingServiceErrorCode.JOB_SCHEDULING_ERROR,
                                                 new Object[] { getSchedulerInstanceId() }, ex);
    }
}
