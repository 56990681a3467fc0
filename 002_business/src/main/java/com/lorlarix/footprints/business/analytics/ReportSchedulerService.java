/*
 * Declares the lookup of one scheduled report task by its id.
 */
package com.lorlarix.footprints.business.analytics;

import com.lorlarix.footprints.core.domain.business.analytics.schedule.ReportScheduledTask;

/**
 * The scheduled sending of reports.
 */
public interface ReportSchedulerService {

    ReportScheduledTask getReportScheduledTask(Long id);
}
