/*
 * Registers the chat-channel cleanup job with the scheduler once, at startup. If no configuration
 * exists under the name and group MaintenanceChatChannelsJob, it creates an enabled one that names
 * MaintenanceChatChannelsJob by class and uses a MINUTELY trigger with frequency 10. An existing
 * configuration is left untouched, so changing these constants does not alter a job that is
 * already stored.
 */
package com.lorlarix.footprints.business.chat;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MaintenanceChateChannelsJobInitializer {

    private static final String JOB_NAME = "MaintenanceChatChannelsJob";
    private static final int JOB_FREQUENCY = 10;
    private JobSchedulingService _service;

    @Autowired
    public void setJobSchedulingService(JobSchedulingService jobSchedulingService) {
        this._service = jobSchedulingService;
    }

    @PostConstruct
    public void init() {
        JobConfigurationDetail jobDetail = _service.getJobConfiguration(JOB_NAME, JOB_NAME);
        if (jobDetail == null) {
            jobDetail = new JobConfigurationDetail();
            jobDetail.setName(JOB_NAME);
            jobDetail.setGroupName(JOB_NAME);
            jobDetail.setJobClass(MaintenanceChatChannelsJob.class.getCanonicalName());
            jobDetail.setSchedulerInstance(_service.getJobSchedulerInstance());
            jobDetail.setTriggerType(TriggerType.MINUTELY);
            jobDetail.setTriggerFrequency(JOB_FREQUENCY);
            jobDetail.setEnabled(true);
            _service.createJob(jobDetail);
        }
    }
}
