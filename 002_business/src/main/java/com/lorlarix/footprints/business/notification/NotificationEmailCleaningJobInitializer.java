/*
 * At bean initialization, makes sure a scheduled NotificationEmailCleaningJob exists. It looks the
 * job up by one constant used as both job name and group name. When no job is found, it creates an
 * enabled daily job with the configured run frequency and a single cleaning parameter. When the
 * job already exists, it only refreshes its frequency.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Initializing service that configure the NotificationEmailCleaningJob to be run automatically.
 */
public class NotificationEmailCleaningJobInitializer {

    private static final Log LOG = LogFactory.getLog();

    private static final String NOTIFICATION_EMAIL_CLEANING_JOB_NAME = "NotificationEmailCleaningJob";
    private static final String CLEANING_TYPE = "cleaning";

    private String _jobSchedulerInstanceId;

    @Autowired
    private JobSchedulingService _jobSchedulingService;

    @Autowired
    private NotificationExternalParametersHelper _notificationExternalParametersHelper;

    public NotificationEmailCleaningJobInitializer() {
        super();
    }

    /**
     * Runs once after injection; a non-numeric frequency setting makes parseInt throw, which fails
     * the initialization of this bean.
     */
    @PostConstruct
    public void init() {

        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(NOTIFICATION_EMAIL_CLEANING_JOB_NAME,
                NOTIFICATION_EMAIL_CLEANING_JOB_NAME);

        if (jobDetail == null) {

            jobDetail = getNotificationEmailCleaningJobConfiguration();
            _jobSchedulingService.createJob(jobDetail);
        } else {
            // Only the frequency is overwritten for an existing job, so its trigger type, enabled
            // flag, parameters and scheduler instance keep their stored values.
            jobDetail.setTriggerFrequency(Integer.parseInt(_notificationExternalParametersHelper.getNotificationEmailCleaningJobRunFrequency()));
            _jobSchedulingService.updateJob(jobDetail);
        }

    }

    private JobConfigurationDetail getNotificationEmailCleaningJobConfiguration() {
        JobConfigurationDetail jobDetail = new JobConfigurationDetail();
        jobDetail.setName(NOTIFICATION_EMAIL_CLEANING_JOB_NAME);
        jobDetail.setGroupName(NOTIFICATION_EMAIL_CLEANING_JOB_NAME);
        jobDetail.setJobClass(NotificationEmailCleaningJob.class.getCanonicalName());
        // The new job is bound to the scheduler instance that the service reports at creation
        // time.
        jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());
        String[] jobParameters = { CLEANING_TYPE };
        jobDetail.setJobParameterValues(jobParameters);
        jobDetail.setTriggerType(TriggerType.DAILY);
        jobDetail.setTriggerFrequency(Integer.parseInt(_notificationExternalParametersHelper.getNotificationEmailCleaningJobRunFrequency()));
        jobDetail.setEnabled(true);
        return jobDetail;
    }

}
