/*
 * Registers the two email sender jobs with the job scheduling service once the bean's dependencies
 * are injected. Each job is looked up with its name as both name and group and is created only
 * when absent. An existing configuration, including one edited after creation, is left as it is.
 * The mass email job gets a minutely trigger with frequency 1 and the parameter 'mass'. The
 * notification job gets a secondly trigger with frequency 20 and the parameter 'notification'.
 * Both are created enabled on the scheduler instance that the service reports.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class NotificationEmailSenderJobInitializer {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Each name also serves as the job's group name, both in lookups and when the job is created.
     */
    private static final String MASS_EMAIL_SENDER_JOB_NAME = "MassEmailSenderJob";
    private static final String NOTIFICATION_EMAIL_SENDER_JOB_NAME = "NotificationEmailSenderJob";
    private static final String MASS_TYPE = "mass";
    private static final String NOTIFICATION_TYPE = "notification";

    @Autowired
    private JobSchedulingService _jobSchedulingService;

    @PostConstruct
    public void init() {
        JobConfigurationDetail jobDetail;
        // A null result means no job with this name and group exists yet.
        jobDetail = _jobSchedulingService.getJobConfiguration(MASS_EMAIL_SENDER_JOB_NAME, MASS_EMAIL_SENDER_JOB_NAME);

        if (jobDetail == null) {
            jobDetail = new JobConfigurationDetail();
            jobDetail.setName(MASS_EMAIL_SENDER_JOB_NAME);
            jobDetail.setGroupName(MASS_EMAIL_SENDER_JOB_NAME);
            jobDetail.setJobClass(MassEmailSenderJob.class.getCanonicalName());
            jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
            String[] jobParameters = {MASS_TYPE};
            jobDetail.setJobParameterValues(jobParameters);
            jobDetail.setTriggerType(TriggerType.MINUTELY);
            jobDetail.setTriggerFrequency(1);
            jobDetail.setEnabled(true);
            _jobSchedulingService.createJob(jobDetail);
        }

        // The notification job is checked on its own, so one job can be created while the other
        // already exists.
        jobDetail = _jobSchedulingService.getJobConfiguration(NOTIFICATION_EMAIL_SENDER_JOB_NAME,
                NOTIFICATION_EMAIL_SENDER_JOB_NAME);

        if (jobDetail == null) {
            jobDetail = new JobConfigurationDetail();
            jobDetail.setName(NOTIFICATION_EMAIL_SENDER_JOB_NAME);
            jobDetail.setGroupName(NOTIFICATION_EMAIL_SENDER_JOB_NAME);
            jobDetail.setJobClass(NotificationEmailSenderJob.class.getCanonicalName());
            jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
            String[] jobParameters = {NOTIFICATION_TYPE};
            jobDetail.setJobParameterValues(jobParameters);
            jobDetail.setTriggerType(TriggerType.SECONDLY);
            jobDetail.setTriggerFrequency(20);
            jobDetail.setEnabled(true);
            _jobSchedulingService.createJob(jobDetail);
        }
    }
}
