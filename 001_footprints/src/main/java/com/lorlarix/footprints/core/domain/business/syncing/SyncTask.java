/*
 * Defines a task that takes part in syncing, with text properties for subject, body, categories,
 * sensitivity and percent complete. It also has four Date properties, a completion flag, and an
 * importance and a status held as the TaskImportance and TaskStatus enums. Those two enums map to
 * and from their EWS id strings, so implementations can translate raw values with the enums'
 * lookup methods.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.Date;

public interface SyncTask extends ExchangeSyncronizableObject {

	public abstract String getBody();

	public abstract String getCategoriesStr();

	public abstract Date getCreationDate();

	public abstract Date getDueDate();

	public abstract TaskImportance getImportance();

	/**
	 * Percent complete is a String, not a number, so any range check lies outside this interface.
	 */
	public abstract String getPercentComplete();

	public abstract Date getReminderDueBy();

	public abstract String getSensitivity();

	public abstract Date getStartDate();

	public abstract TaskStatus getTaskStatus();

	public abstract String getSubject();

	public abstract boolean isCompleted();

	public abstract void setBody(String body);

	public abstract void setCategoriesStr(String categoriesStr);

	public abstract void setCreationDate(Date creationDate);

	public abstract void setDueDate(Date dueDate);

	public abstract void setImportance(TaskImportance importance);

	/**
	 * The setter is named setIsCompleted while the getter is isCompleted.
	 */
	public abstract void setIsCompleted(boolean isCompleted);

	public abstract void setPercentComplete(String percentComplete);

	public abstract void setReminderDueBy(Date reminderDueBy);

	public abstract void setSensitivity(String sensitivity);

	public abstract void setStartDate(Date startDate);

	public abstract void setTaskStatus(TaskStatus taskStatus);

	public abstract void setSubject(String subject);
}
