package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.JobSchedulerInstance;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The exception class is named as a string; it must match the full name of
 * JobSchedulingServiceException, which the compiler does not check.
 */
@DefaultServiceException(value = "com.lorlarix.footprints.core.jobscheduling.JobSchedulingServiceException")
public interface JobSchedulingService extends ApplicationService 
{
    /**
     * Registers a new job with the Scheduler.
     * @param jobConfigurationDetail
     */
    public void createJob(JobConfigurationDetail jobConfigurationDetail);
    
    /**
     * Registers multiple new jobs with the Scheduler.
     * @param jobConfigurationDetails
     */
    public void createJobs(Set<JobConfigurationDetail> jobConfigurationDetails);
  
    /**
     * Update given job configuration.
     *
     * @param   jobConfigurationDetail
     */
    public void updateJob(JobConfigurationDetail jobConfigurationDetail);
    
    /**
     * Deletes the given job configuration detail.
     * 
     * @param  jobConfigurationDetail
     * @param runningTimeInSeconds
     * @param isForce
     */
    public void deleteJob(JobConfigurationDetail jobConfigurationDetail, Long runningTimeInSeconds, Boolean isForce);
    
    /**
     * Deletes the given job configuration detail.
     * 
     * @param  jobConfigurationDetail
     */
    public void deleteJob(JobConfigurationDetail jobConfigurationDetail);
    
    /**
     * Retrieve job configuration detail with specified job name and group name.
     */
    public JobConfigurationDetail getJobConfiguration(final String jobName, final String groupName);
    
    /**
     * Retrieve job configuration detail with specified job name and group name of given schedulerInstanceId.
     */
    public JobConfigurationDetail getJobConfiguration(final String jobName, final String groupName,
                                                      final Long schedulerInstanceId);
    
    /**
     * Get all {@link JobConfigurationDetail}
     * @param onlyRelevantOnly true to get only relevant for current Scheduler instance, else false.
     */
    public List<JobConfigurationDetail> getAllJobConfigurations(boolean onlyRelevantOnly);
    
    /**
     * Get job configurations by job group name.
     * @param groupNames
     */
    public List<JobConfigurationDetail> getJobConfigurationsByGroupNames(final Collection<String> groupNames);

    /**
     * Get job configurations by job group name in all Scheduler instances.
     * @param groupNames
     */
    public List<JobConfigurationDetail> getJobConfigurationsByGroupNamesForAllSchedulers(final Collection<String> groupNames);
    
    /**
     * Shuts down a scheduler instance.
     * @param runningTimeInSeconds
     * @param isForce
     */
    public void shutdownScheduler(Long runningTimeInSeconds, Boolean isForce);
    
    /**
     * Shut down the scheduler for the current scheduler instance.
     */
    public void shutdownScheduler();
    
    /**
     * Pause a currently running job on a scheduler instance.
     * @param jobName
     * @param jobGroup
     * @param schedulerInstanceId
     * @param isRemote
     */
    public void pauseJob(String jobName, String jobGroup, Long schedulerInstanceId, Boolean isRemote);
    
    /**
     * Pause a currently running job on the current scheduler instance.
     * @param jobName
     * @param jobGroup
     */
    public void pauseJob(String jobName, String jobGroup);
    
    /**
     * Unlike pauseJob, this has no overload taking a scheduler instance id or remote flag.
     */
    public void resumeJob(String jobName, String jobGroup);
    
    /**
     * Removes (deletes) a job from the scheduler.
     * 
     * @param jobName
     * @param jobGroup
     * @param schedulerInstanceId 
     * @param isRemote 
     */
    public void removeJob(String jobName, String jobGroup, Long schedulerInstanceId, Boolean isRemote);
    
    /**
     * Removes (deletes) a job from the current scheduler instance.
     * 
     * @param jobName
     * @param jobGroup
     */
    public void removeJob(String jobName, String jobGroup);
    
    /**
     * Removes (deletes) a collection of jobs from the scheduler.
     * 
     * @param jobConfigurationDetails
     * @param runningTimeInSeconds
     * @param isRemote
     * @param isForce
     */
    public void removeJobs(Collection<JobConfigurationDetail> jobConfigurationDetails, Long runningTimeInSeconds,
                           Boolean isRemote, boolean isForce);
    
    /**
     * Removes (deletes) a collection of jobs from the scheduler.
     * 
     * @param groupNames
     * @param schedulerInstanceId
     * @param isRemote
     * @param isForce
     */
    public void removeJobsByGroupNames(Collection<String> groupNames, Long schedulerInstanceId,
                                       Boolean isRemote, boolean isForce);
    
    /**
     * Only a name and group form exists, whereas disableJob also has an instance-targeted
     * overload.
     */
    public void enableJob(String jobName, String jobGroup);
    
    /**
     * Instance-targeted form, matching the four-argument pauseJob and removeJob.
     * schedulerInstanceId and isRemote are boxed types, so null is a possible value.
     */
    public void disableJob(String jobName, String jobGroup, Long schedulerInstanceId, Boolean isRemote);
    
    /**
     * Current-instance form, as with the two-argument pauseJob and removeJob.
     */
    public void disableJob(String jobName, String jobGroup);
    
    /**
     * Whether this scheduler instance is running
     * @return true, if it is running. Else false.
     */
    public boolean isSchedulerRunning();
    
    /**
     * Whether this scheduler instance is running a job
     * @return true, if the job is running at this scheduler instance
     */
    public boolean isJobRunning(String jobName, String groupName);
    
    /**
     * Get all the running jobs for the scheduler instance.
     */
    public List<RunningJobDetail> getRunningJobsDetail();

    /**
     * The id is a String here, while getJobConfiguration and the instance-targeted overloads take
     * a Long schedulerInstanceId. JobSchedulingFactory queries by the String form.
     */
    public String getSchedulerInstanceId();
    
    /**
     * Takes the new id in the same String form that getSchedulerInstanceId returns.
     */
    public void modifySchedulerInstanceId(String newSchedulerInstanceId);
    
    /**
     * The target is a String instance id, the same form getSchedulerInstanceId returns.
     */
    public void moveAllJobsToTargetInstance(String targetSchedulerInstanceId);
    
    /**
     * Removes (deletes) the current scheduler instance and all of the jobs 
     * associated with the instance.
     */
    public void deleteSchedulerInstance();
    
    /**
     * Called by the JobSchedulingInitializer constructor, right after it logs the instance id.
     */
    public void startScheduler();
    
    /**
     * JobSchedulingFactory reads the service host name and port from this same domain type for
     * remote lookups.
     */
    public JobSchedulerInstance getJobSchedulerInstance();
    
    /**
     * Calculates the date of the next execution for a cron expression.
     * @param cronExpression
     * @param referenceDateTime
     * @param timeZone
     * @throws ParseException 
     */
    public Date calculateNextExecution(String cronExpression, DateTime referenceDateTime, String timeZone) throws ParseException;
    
    /**
     * Gets the date for a cron expression that represents a cron trigger
     * that runs every X number of minutes.
     * @param cronExpression
     * @throws ParseException 
     */
    public Date getDateFromFixedPeriodCron(String cronExpression) throws ParseException;
}
