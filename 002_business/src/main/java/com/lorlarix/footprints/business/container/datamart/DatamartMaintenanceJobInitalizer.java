package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registers the Datamart Maintenance job with the job scheduler after
 * construction, if it is not configured yet.
 */
@Component
public class DatamartMaintenanceJobInitalizer
{
    private static final int JOB_FREQUENCY = 1;
    private static final String JOB_NAME = "DatamartMaintenanceJob";
    private JobSchedulingService _service;


    /**
     * Injects the job scheduling service.
     *
     * @param service The job scheduling service.
     */
    @Autowired
    public void setJobSchedulingService(final JobSchedulingService service)
    {
	_service = service;
    }


    /**
     * Creates the job configuration if it does not exist yet.
     */
    @PostConstruct
    public void init()
    {
	// Name and group are both this string. It must match DatamartMaintenanceJob.JOB_NAME and
	// JOB_GROUP, or the lookup misses and a duplicate job is created.
	JobConfigurationDetail jobDetail = _service.getJobConfiguration(JOB_NAME, JOB_NAME);

	// An existing configuration is left untouched, so changing the trigger or frequency here
	// affects only fresh installations.
	if (jobDetail == null)
	{
	    jobDetail = new JobConfigurationDetail();
	    jobDetail.setName(JOB_NAME);
	    jobDetail.setGroupName(JOB_NAME);
	    // The class is stored by its canonical name, so renaming or moving DatamartMaintenanceJob
	    // breaks configurations already saved.
	    jobDetail.setJobClass(DatamartMaintenanceJob.class.getCanonicalName());
	    jobDetail.setSchedulerInstance(_service.getJobSchedulerInstance());
	    jobDetail.setTriggerType(TriggerType.MINUTELY);
	    jobDetail.setTriggerFrequency(JOB_FREQUENCY);
	    jobDetail.setEnabled(true);
	    _service.createJob(jobDetail);
	}
    }

}
