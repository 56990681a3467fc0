/*
 * Registers the daily recurring appointment job with the scheduling service once the bean is
 * built. It looks up a stored job configuration by the job's name and group, and only when none
 * exists builds one from the constants on RecurringAppointmentJob and creates it, enabled.
 */
package com.lorlarix.footprints.business.calendar.service;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/*
 * Class to initialize the calendar job
 */
@Component("calendarJobInitializer")
public class CalendarJobInitializer
{
	@Autowired
    private JobSchedulingService _service;
	
	/**
	 * Runs after _service is injected, which init depends on. An existing configuration is left
	 * exactly as stored, so later changes to the trigger constants do not alter a job that was
	 * already created.
	 */
	@PostConstruct
	public void init()
    {
        JobConfigurationDetail periodJobDetail =
                _service.getJobConfiguration(RecurringAppointmentJob.JOB_NAME, 
                        RecurringAppointmentJob.JOB_GROUP);
        if ( periodJobDetail == null )
        {
            periodJobDetail = new JobConfigurationDetail();
            periodJobDetail.setName(RecurringAppointmentJob.JOB_NAME);
            periodJobDetail.setGroupName(RecurringAppointmentJob.JOB_GROUP);
            periodJobDetail
                    .setJobClass(RecurringAppointmentJob.class.getCanonicalName());
            periodJobDetail.setSchedulerInstance(_service.getJobSchedulerInstance());
            periodJobDetail.setTriggerType(RecurringAppointmentJob.JOB_TRIGGER);
            periodJobDetail.setTriggerFrequency(RecurringAppointmentJob.JOB_FREQUENCY);
            periodJobDetail.setTriggerHour(RecurringAppointmentJob.TRIGGERED_HOUR);
            periodJobDetail.setTriggerMinute(RecurringAppointmentJob.TRIGGERED_MINUTE);
            periodJobDetail.setEnabled(true);
            _service.createJob(periodJobDetail);
        }
    }
}
