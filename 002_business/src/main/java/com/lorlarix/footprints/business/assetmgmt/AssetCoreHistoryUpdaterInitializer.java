/*
 * Spring component that, once its dependencies are injected, makes sure a scheduler configuration
 * exists for the Asset Core history updater job. It looks the job up by name and group. An
 * existing configuration is left untouched, so changes to the constants here do not reach it. When
 * none exists, it creates an enabled job that fires every minute on the service's current
 * scheduler instance.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Initializes all the information required for configuring the scheduled job responsible for updating the asset history.
 *
 */
@Component("assetCoreHistoryUpdaterInitializer")
public class AssetCoreHistoryUpdaterInitializer {

    /**
     * Together with the MINUTELY trigger, a frequency of 1 means one run per minute.
     */
    private static final int JOB_FREQUENCY = 1;
    private static final TriggerType JOB_TRIGGER = TriggerType.MINUTELY;

    @Autowired
    private JobSchedulingService _service;

    @PostConstruct
    public void init() {
        JobConfigurationDetail jobSchedulingDetails = _service.getJobConfiguration(AssetCoreActionHistoryUpdater.JOB_NAME, AssetCoreActionHistoryUpdater.JOB_NAME);
        if (jobSchedulingDetails == null) {
            jobSchedulingDetails = new JobConfigurationDetail();
            jobSchedulingDetails.setName(AssetCoreActionHistoryUpdater.JOB_NAME);
            jobSchedulingDetails.setGroupName(AssetCoreActionHistoryUpdater.JOB_NAME);
            // The job class is recorded by its canonical name, not as a Class object.
            jobSchedulingDetails.setJobClass(AssetCoreActionHistoryUpdater.class.getCanonicalName());
            jobSchedulingDetails.setSchedulerInstance(_service.getJobSchedulerInstance());
            jobSchedulingDetails.setTriggerType(JOB_TRIGGER);
            jobSchedulingDetails.setTriggerFrequency(JOB_FREQUENCY);
            jobSchedulingDetails.setEnabled(true);
            _service.createJob(jobSchedulingDetails);
        }
    }
}
