/*
 * Makes sure a scheduler configuration exists for the incoming email job when the bean starts.
 * After the service is injected, `init` looks up a job registered under the job class's simple
 * name. Only if none is found does it create one: enabled, on the current scheduler instance, with
 * a minutely trigger and frequency 1.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * EmailIncomingProcessorJobInitializer creates
 * the required job configuration
 */
public class EmailIncomingProcessorJobInitializer {

    /** Default frequency. */
    private final int _defaultFrecuency = 1;

    /** Job service scheduling. */
    private JobSchedulingService _jobSchedulingService;

    @Autowired
    public void setJobSchedulingService(JobSchedulingService jobSchedulingService) {
        _jobSchedulingService = jobSchedulingService;
    }

    /**
     * Creates the Job Configuration if it does not exist yet
     */
    @PostConstruct
    public void init() {
        // The lookup uses the simple class name as both job name and group. These must match the
        // values set below, or each startup would create another configuration.
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(EmailIncomingProcessorJob.class.getSimpleName(), EmailIncomingProcessorJob.class.getSimpleName());
        // An existing configuration is left untouched, so changes made to it, such as a new
        // frequency or disabling it, survive restarts.
        if (jobDetail == null) {
            jobDetail = new JobConfigurationDetail();
            jobDetail.setName(EmailIncomingProcessorJob.class.getSimpleName());
            jobDetail.setGroupName(EmailIncomingProcessorJob.class.getSimpleName());
            // Unlike the name and group, the job class is stored as the fully qualified name.
            jobDetail.setJobClass(EmailIncomingProcessorJob.class.getCanonicalName());
            jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
            jobDetail.setTriggerType(TriggerType.MINUTELY);
            jobDetail.setTriggerFrequency(_defaultFrecuency);
            jobDetail.setEnabled(true);
            _jobSchedulingService.createJob(jobDetail);
        }
    }
}
