/*
 * Adapts a wrapped EwsTask to the SyncTask contract by forwarding each accessor. Importance and
 * task status are translated between enum values and the ids the task stores. Sync status is
 * mapped onto the task's calendar status field, which keeps it apart from the task status. The PIM
 * id comes from ExchangeItem and is not stored on the task.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import java.util.Date;

public class ExchangeTask extends ExchangeItem implements SyncTask {
	private EwsTask _task;
	
	/**
	 * This reads the calendar status field rather than getStatus, because the task's getStatus
	 * holds the id that getTaskStatus converts.
	 */
	@Override
	public SyncItemStatus getStatus(){
		return _task.getCalendarStatus();
	}
	
	@Override
	public void setStatus(SyncItemStatus status){
		_task.setCalendarStatus(status);
	}

	public EwsTask getTask() {
		return _task;
	}

	public ExchangeTask() {
		_task = new EwsTask();
	}

	/**
	 * Keeps the task by reference. A null task makes every later accessor throw
	 * NullPointerException.
	 */
	public ExchangeTask(EwsTask task) {
		_task = task;
	}

	
	@Override
	public String getBody() {
		return _task.getBody();
	}

	@Override
	public String getCategoriesStr() {
		return _task.getCategoriesStr();
	}

	@Override
	public String getChangeKey() {
		return _task.getChangeKey();
	}

	@Override
	public Date getCreationDate() {
		return _task.getCreationDate();
	}

	@Override
	public Date getDueDate() {
		return _task.getDueDate();
	}

	@Override
	public String getId() {
		return _task.getId();
	}

	@Override
	public TaskImportance getImportance() {
		// Converts the stored id through TaskImportance.getTaskImportanceByEwsId. What an
		// unrecognised id yields depends on that lookup.
		return TaskImportance.getTaskImportanceByEwsId(_task.getImportance());
	}

	@Override
	public String getLastModifiedTime() {
		return _task.getLastModifiedTime();
	}

	/**
	 * Percent complete is kept as a string, and no numeric range is checked here.
	 */
	@Override
	public String getPercentComplete() {
		return _task.getPercentComplete();
	}

	@Override
	public Date getReminderDueBy() {
		return _task.getReminderDueBy();
	}

	@Override
	public String getSensitivity() {
		return _task.getSensitivity();
	}

	@Override
	public Date getStartDate() {
		return _task.getStartDate();
	}

	@Override
	public TaskStatus getTaskStatus() {
		return TaskStatus.getTaskStatusByEwsId(_task.getStatus());
	}

	@Override
	public String getSubject() {
		return _task.getSubject();
	}

	@Override
	public boolean isCompleted() {
		return _task.isCompleted();
	}

	@Override
	public void setBody(String body) {
		_task.setBody(body);
	}

	@Override
	public void setCategoriesStr(String categories) {
		_task.setCategoriesStr(categories);
	}

	@Override
	public void setChangeKey(String changeKey) {
		_task.setChangeKey(changeKey);
	}

	@Override
	public void setCreationDate(Date creationDate) {
		_task.setCreationDate(creationDate);
	}

	@Override
	public void setDueDate(Date dueDate) {
		_task.setDueDate(dueDate);
	}

	@Override
	public void setId(String id) {
		_task.setId(id);
	}

	/**
	 * Stores importance.getEwsId(), so a null importance throws NullPointerException.
	 * getImportance maps the stored id back.
	 */
	@Override
	public void setImportance(TaskImportance importance) {
		_task.setImportance(importance.getEwsId());
	}

	@Override
	public void setIsCompleted(boolean isCompleted) {
		_task.setIsCompleted(isCompleted);
	}

	@Override
	public void setLastModifiedTime(String lastModifiedTime) {
		_task.setLastModifiedTime(lastModifiedTime);
	}

	@Override
	public void setPercentComplete(String percentComplete) {
		_task.setPercentComplete(percentComplete);
	}

	@Override
	public void setReminderDueBy(Date reminderDueBy) {
		_task.setReminderDueBy(reminderDueBy);
	}

	@Override
	public void setSensitivity(String sensitivity) {
		_task.setSensitivity(sensitivity);
	}

	@Override
	public void setStartDate(Date startDate) {
		_task.setStartDate(startDate);
	}

	/**
	 * Writes the enum's id into the task's status field, the same field getTaskStatus reads. A
	 * null status throws NullPointerException.
	 */
	@Override
	public void setTaskStatus(TaskStatus status) {
		_task.setStatus(status.getEwsId());
	}

	@Override
	public void setSubject(String subject) {
		_task.setSubject(subject);
	}

}
