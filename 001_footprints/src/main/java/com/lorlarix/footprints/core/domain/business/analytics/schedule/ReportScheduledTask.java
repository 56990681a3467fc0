/*
 * Scheduled task for running a report, adding four fields to GenericScheduledTask: a report id, a
 * flag for not emailing empty reports, a folder name and a report format. Its REST URL is a fixed
 * constant. Equality and hash code combine the name, the superclass result and all four fields.
 */
package com.lorlarix.footprints.core.domain.business.analytics.schedule;

import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReportScheduledTask extends GenericScheduledTask {
	private static final long serialVersionUID = 647579291001433284L;
	
	/**
	 * Returned by getRestUrl for every instance, whatever the task's source.
	 */
	public static final String REPORT_SCHEDULE_REST_URL = "analytics.reportscheduler"; 
	public static final String FIND_REPORT_SCHEDULED_TASKS = "ReportScheduledTask.findScheduledTasks";
	
	private Long _reportId;
	/**
	 * Boxed Boolean, so it can also hold null, which equals and hashCode treat as a value of its
	 * own.
	 */
	private Boolean _doNotEmailEmptyReport;
	private String _folderName;
	private String _reportFormat;
	
	@Override
	public String getRestUrl() {
		return REPORT_SCHEDULE_REST_URL;
	}
	
	public Long getReportId() {
		return _reportId;
	}
	public void setReportId(Long reportId) {
		_reportId = reportId;
	}
	public Boolean getDoNotEmailEmptyReport() {
		return _doNotEmailEmptyReport;
	}
	public void setDoNotEmailEmptyReport(Boolean doNotEmailEmptyReport) {
		_doNotEmailEmptyReport = doNotEmailEmptyReport;
	}
	public String getFolderName() {
		return _folderName;
	}
	public void setFolderName(String folderName) {
		_folderName = folderName;
	}
	public String getReportFormat() {
		return _reportFormat;
	}
	public void setReportFormat(String reportFormat) {
		_reportFormat = reportFormat;
	}
	
	@Override
	public int hashCode() {		
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(getName()).appendSuper(super.hashCode())
		.append(_reportId)
		.append(_doNotEmailEmptyReport)
		.append(_folderName)
		.append(_reportFormat);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Uses the same exact-class rule as ImportScheduledTask: a subclass instance is never
		// equal, so the cast in isEquals cannot fail.
		return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((ReportScheduledTask) other));
	}

	private boolean isEquals(ReportScheduledTask other) {
		EqualsBuilder builder = new EqualsBuilder();
		// This field list must match the one in hashCode so that equal tasks hash equally; a field
		// added to one must be added to the other.
		builder.append(getName(), other.getName()).appendSuper(super.equals(other))
		.append(getReportId(), other.getReportId())
		.append(getDoNotEmailEmptyReport(), other.getDoNotEmailEmptyReport())
		.append(getFolderName(), other.getFolderName())
		.append(getReportFormat(), other.getReportFormat());
		return builder.isEquals();
	}
	
}
