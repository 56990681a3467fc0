/*
 * Registers at startup the recurring job configuration that runs ReportSenderJob once a minute.
 * After injection, init looks up the configuration by name and group. When none exists, or its
 * version is older than VERSION_ID, it deletes the old one and creates a new enabled one on the
 * current scheduler instance.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.core.domain.core.JobConfigurationDetail;
import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "reportSenderJobInitializer")
public class JobInitializer {

	private static final int JOB_FREQUENCY = 1;
	private static final TriggerType JOB_TRIGGER = TriggerType.MINUTELY;

	/**
	 * Raising this replaces stored configurations with a lower version at the next startup. For
	 * example, a stored version 0 gives 0 < 1 and is recreated, while a stored version 1 is kept
	 * even if its trigger differs from the constants.
	 */
	private static final Long VERSION_ID = 1L;

	@Autowired
	private JobSchedulingService _service;

	/**
	 * Init
	 */
	@PostConstruct
	public void init() {

		JobConfigurationDetail periodJobDetail = this._service.getJobConfiguration("ReportSenderJob", "ReportSenderJob");
		if (periodJobDetail == null || periodJobDetail.getVersionId() < VERSION_ID) {

			// Delete the existing job if any
			this._service.deleteJob(periodJobDetail);

			// Create a new job
			JobConfigurationDetail newJobDetail = new JobConfigurationDetail();
			newJobDetail.setName("ReportSenderJob");
			newJobDetail.setGroupName("ReportSenderJob");
			newJobDetail.setJobClass(ReportSenderJob.class.getCanonicalName());
			newJobDetail.setSchedulerInstance(this._service.getJobSchedulerInstance());
			newJobDetail.setTriggerType(JOB_TRIGGER);
			newJobDetail.setTriggerFrequency(JOB_FREQUENCY);
			newJobDetail.setEnabled(true);
			newJobDetail.setVersionId(VERSION_ID);
			this._service.createJob(newJobDetail);
		}
	}
}
