package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class ImportErrorResultCleaningJobInitializer.
 */
public class ImportErrorResultCleaningJobInitializer {

    /** The Constant LOG. */
    private static final Log LOG = LogFactory.getLog();

    /** The Constant IMPORT_ERROR_RESULT_CLEANING_JOB_NAME. */
    private static final String IMPORT_ERROR_RESULT_CLEANING_JOB_NAME = "ImportErrorResultCleaningJob";

    /** The Constant CLEANING_TYPE. */
    private static final String CLEANING_TYPE = "cleaning";

    /** The job scheduler instance id. */
    private String _jobSchedulerInstanceId;

    /** The job scheduling service. */
    @Autowired
    private JobSchedulingService _jobSchedulingService;

    /**
     * Creates the cleaning job, or resets the trigger frequency of the existing one.
     */
    @PostConstruct
    public void init() {
        // The job is looked up with the same string as both name and group. These must match what
        // getImportErrorResultCleaningJobConfiguration sets, or a new job is created on every
        // startup.
        JobConfigurationDetail jobDetail = _jobSchedulingService.getJobConfiguration(IMPORT_ERROR_RESULT_CLEANING_JOB_NAME, IMPORT_ERROR_RESULT_CLEANING_JOB_NAME);
        if (jobDetail == null) {
            jobDetail = getImportErrorResultCleaningJobConfiguration();
            _jobSchedulingService.createJob(jobDetail);
        } else {
            // For an existing job only the frequency is reset to 1. The stored class, trigger
            // type, parameters and enabled flag are kept.
            jobDetail.setTriggerFrequency(1);
            _jobSchedulingService.updateJob(jobDetail);
        }
    }

    /**
     * Gets the import error result cleaning job configuration.
     *
     * @return the import error result cleaning job configuration
     */
    private JobConfigurationDetail getImportErrorResultCleaningJobConfiguration() {
        JobConfigurationDetail jobDetail = new JobConfigurationDetail();

        jobDetail.setName(IMPORT_ERROR_RESULT_CLEANING_JOB_NAME);
        jobDetail.setGroupName(IMPORT_ERROR_RESULT_CLEANING_JOB_NAME);
        // The class is stored by name. Because existing jobs keep their stored settings, renaming
        // or moving the class leaves them pointing at the old name.
        jobDetail.setJobClass(ImportErrorResultCleaningJob.class.getCanonicalName());
        jobDetail.setSchedulerInstance(_jobSchedulingService.getJobSchedulerInstance());

        // In the job's run, the parameters are only written to the log.
        String[] jobParameters = new String[] { CLEANING_TYPE };
        jobDetail.setJobParameterValues(jobParameters);
        // The frequency of 1 set here matches the value init resets on an existing job.
        jobDetail.setTriggerType(TriggerType.DAILY);
        jobDetail.setTriggerFrequency(1);

        jobDetail.setEnabled(true);
        return jobDetail;
    }

}
