/*
 * Scheduled task that carries an import id and a time zone on top of GenericScheduledTask. Its
 * REST URL comes from its source. Equality and hash code combine the name, the superclass's own
 * result and these two fields.
 */
package com.lorlarix.footprints.core.domain.business.analytics.schedule;

import com.lorlarix.footprints.core.taskmanagement.generic.GenericScheduledTask;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImportScheduledTask extends GenericScheduledTask {
	private static final long serialVersionUID = -132569994401316418L;
	
	public static final String FIND_IMPORT_SCHEDULED_TASKS_BY_IMPORT_ID = "ImportScheduledTask.findByImportId";
	
	private Long _importId;
	private String _timeZone;
	
	public Long getImportId() {
		return _importId;
	}
	public void setImportId(Long importId) {
		_importId = importId;
	}
	
	public String getTimeZone() {
		return _timeZone;
	}
	public void setTimeZone(String timeZone) {
		_timeZone = timeZone;
	}
	
	@Override
	public String getRestUrl() {
		// Takes the URL from the task's source rather than from a fixed constant as
		// ReportScheduledTask does.
		return getSource().getRestUrl();
	}
	
	@Override
	public int hashCode() {		
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(getName()).appendSuper(super.hashCode())
		.append(_importId)
		.append(_timeZone);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Requires the exact same runtime class, not instanceof, so a subclass instance never
		// equals one of this class, and the cast in isEquals cannot fail.
		return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((ImportScheduledTask) other));
	}

	private boolean isEquals(ImportScheduledTask other) {
		EqualsBuilder builder = new EqualsBuilder();
		// Compares the same fields as hashCode, so equal tasks give equal hash codes as long as
		// the superclass keeps that rule too.
		builder.append(getName(), other.getName()).appendSuper(super.equals(other))
		.append(getImportId(), other.getImportId())
		.append(getTimeZone(), other.getTimeZone());
		return builder.isEquals();
	}
	
}
